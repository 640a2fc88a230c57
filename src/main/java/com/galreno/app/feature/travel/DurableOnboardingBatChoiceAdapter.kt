/*
 * Handles a player's answer in the onboarding bat travel story and commits only one answer to the
 * first-session store. Both branches build the next result through onboardingBatStoryResult. The
 * committed branch also returns the pet's updated experience and marks the story's travel as
 * consumed.
 */
package com.galreno.app.feature.travel

import com.galreno.app.core.database.FirstSessionMutationResult
import com.galreno.app.core.database.FirstSessionStore

internal class DurableOnboardingBatChoiceAdapter(
    private val ownerId: String,
    private val petId: String,
    private val store: FirstSessionStore,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : TravelStoryChoiceAdapter {
    override suspend fun choose(
        request: PendingTravelStoryChoice,
        story: InteractiveTravelStory,
    ): TravelStoryChoiceOutcome {
        // Fails fast when called for any other story, or with an answer the story does not offer.
        check(isOnboardingBatStory(story))
        check(request.choice in story.choices)
        // Only the "mammals" answer is persisted; other answers just advance the story.
        if (request.choice != "Млекопитающие") {
            return TravelStoryChoiceOutcome(
                nextResult = onboardingBatStoryResult(
                    story = story,
                    requestKey = request.requestKey,
                    choice = request.choice,
                ),
            )
        }
        val result = store.commitFirstSessionBatChoice(
            ownerId = ownerId,
            petId = petId,
            requestKey = request.requestKey,
            recordedAt = nowEpochMillis(),
        )
        // Applied and AlreadyApplied both yield the pet, so a repeated request still returns its
        // experience. Any other result throws.
        val pet = when (result) {
            is FirstSessionMutationResult.Applied -> result.pet
            is FirstSessionMutationResult.AlreadyApplied -> result.pet
            else -> error("First-session bat receipt was not committed")
        }
        return TravelStoryChoiceOutcome(
            nextResult = onboardingBatStoryResult(
                story = story,
                requestKey = request.requestKey,
                choice = request.choice,
            ),
            nextExperience = pet.experience,
            consumedResultTravelIds = setOf(story.travelId),
        )
    }
}
