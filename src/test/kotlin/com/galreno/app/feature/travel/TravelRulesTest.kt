/*
 * Tests the travel route's logic without the UI. reduceTravelEntry ignores any event whose request
 * key is not the pending one. startTravel and resolveStoryChoice leave a failed state that still
 * holds what a retry needs. The guided bat story grants its experience reward once and then moves
 * the first session on. The bat tests store data under account "owner" through PetLocalRepository.
 * The state lives in a Compose MutableState that the travel functions update in place.
 */
package com.galreno.app.feature.travel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.database.restartFirstSession
import com.galreno.app.debug.debugTestPetFixture
import com.galreno.app.feature.dashboard.DashboardUiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The travel route's rules: which responses the reducer takes, what a failure leaves behind, and
 * the guided bat travel's reward.
 */
@RunWith(RobolectricTestRunner::class)
class TravelRulesTest {
    private val pet = debugTestPetFixture()
    /**
     * The guided bat story built for this pet's id, shared by all three tests.
     */
    private val batStory = onboardingBatStory(pet.petId)

    @Test
    fun aResponseUnderAStaleRequestKeyIsIgnored() {
        val waiting = TravelEntryState(pet, pendingRequestKey = "new")
        listOf(
            TravelEntryEvent.SuggestionsLoaded("old", listOf("Старый маяк")),
            TravelEntryEvent.StartAccepted(requestKey = "old", story = batStory),
            TravelEntryEvent.StoryChoiceFailed("old"),
        ).forEach { assertEquals(waiting, reduceTravelEntry(waiting, it)) }

        val loaded = reduceTravelEntry(waiting, TravelEntryEvent.SuggestionsLoaded("new", listOf("Старый маяк")))
        assertEquals(listOf("Старый маяк"), loaded.suggestions)
        // A matching key applies the event and clears the pending key, so a later reply under
        // "new" counts as stale too.
        assertNull(loaded.pendingRequestKey)
    }

    @Test
    fun failuresLeaveARetryableState() = runBlocking {
        // A start without a travel video adapter fails; the picker keeps its destinations.
        val state = mutableStateOf(TravelEntryState(pet, suggestions = TravelDestinations, pendingRequestKey = "start-1"))
        startTravel(
            PendingTravelStart(pet.petId, "start-1", TravelDestinations[0], TravelStartOrigin.Picker),
            RealTravelStartAdapter(null, mutableStateOf(DashboardUiState(pet))),
            state,
        )
        // A failed start sets failed and clears the pending key, so a new start can be issued.
        assertTrue(state.value.failed)
        assertNull(state.value.pendingRequestKey)
        assertEquals(TravelDestinations, state.value.suggestions)

        // A choice the story does not offer fails the choice and keeps the story for another try.
        state.value = state.value.copy(story = batStory, pendingRequestKey = "choice-1", failed = false)
        resolveStoryChoice(null, PendingTravelStoryChoice(batStory.travelId, "choice-1", "Рыбы"), batAdapter(repository()), batStory, state)
        // The choice fails, and the story stays with no result, so another answer can be tried.
        assertTrue(state.value.failed)
        assertEquals(batStory, state.value.story)
        assertNull(state.value.result)
    }

    @Test
    fun theMammalsAnswerGrantsTheBatRewardOnce() = runBlocking {
        val repository = repository()
        // Starts at 100 experience, so the reward shows as the jump to 300.
        repository.replacePetSnapshot(OwnedPetSnapshot("owner", pet.copy(experience = 100), 1L))
        repository.restartFirstSession("owner", pet.petId, 1L)
        // Same stepping as in the flow test, stopping once the stored stage is AwaitingTravel.
        FirstSessionStage.entries.zipWithNext().takeWhile { (from, _) -> from != FirstSessionStage.AwaitingTravel }
            .forEach { (from, to) -> repository.advanceFirstSession("owner", pet.petId, "to-$to", null, from, to, 2L) }
        val adapter = batAdapter(repository)
        val state = mutableStateOf(TravelEntryState(pet, story = batStory))

        suspend fun choose(requestKey: String, choice: String) {
            // The pending key is set first, so each call is taken rather than ignored as stale.
            state.value = state.value.copy(pendingRequestKey = requestKey)
            resolveStoryChoice(null, PendingTravelStoryChoice(batStory.travelId, requestKey, choice), adapter, batStory, state)
        }

        choose("bat-1", "Птицы")
        // A wrong answer consumes no travel.
        assertEquals(0, state.value.consumedTravelIds.size)
        choose("bat-2", "Млекопитающие")
        // The right answer adds 200 experience: 100 becomes 300.
        assertEquals(300, state.value.pet.experience)
        choose("bat-3", "Млекопитающие")
        // Answering correctly again adds nothing. The travel id is recorded once, and the stored
        // snapshot holds 300.
        assertEquals(300, state.value.pet.experience)
        assertEquals(setOf(batStory.travelId), state.value.consumedTravelIds)
        assertEquals(300, repository.getPetSnapshot("owner", pet.petId)?.pet?.experience)

        // Finishing the story moves the first session on.
        assertTrue(DurableOnboardingBatFinishAdapter("owner", pet.petId, repository).consume(requireNotNull(state.value.result)))
        // consume returns true and moves the stored session on to AwaitingCompletionMessage.
        assertEquals(FirstSessionStage.AwaitingCompletionMessage, repository.getFirstSession("owner", pet.petId)?.stage)
    }

    private fun batAdapter(repository: PetLocalRepository) = DurableOnboardingBatChoiceAdapter("owner", pet.petId, repository)

    private fun repository(): PetLocalRepository {
        val context: Context = ApplicationProvider.getApplicationContext()
        // Builds a new database instance for the application context on each call.
        return PetLocalRepository(GalrenoDatabase.build(context))
    }
}
