/*
 * Exercises CompletionNotificationDispatcher built from a permission check, the repository's
 * unnotified query, the Android notification emitter and a mark-sent callback. The setup fills the
 * outbox with three entries for one owner: two for pet-1 and one for pet-2, at times 1, 2 and 3. A
 * dispatch for pet-1 reads that pet's unnotified entries, shows each one and marks it. The tests
 * check the returned result, what the shadow notification manager recorded, and which stable keys
 * are still unnotified.
 */
package com.galreno.app.core.background

import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.PetLocalRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The outbox delivery as TemporalTestReceiver and the debug carousel wire it: the Room outbox, the
 * system notification emitter and the sent marks.
 */
@RunWith(RobolectricTestRunner::class)
class CompletionNotificationDispatcherTest {
    private lateinit var database: GalrenoDatabase
    private lateinit var repository: PetLocalRepository

    @Before
    fun openDatabase() {
        database = GalrenoDatabase.build(appContext)
        repository = PetLocalRepository(database)
        runBlocking {
            // The enqueue times 1, 2 and 3 fix the listing order create-1, travel-1, create-2 that
            // the key assertions expect.
            repository.enqueueNotification("owner", "pet-1", petReadyNotification("create-1"), 1L)
            repository.enqueueNotification(
                "owner",
                "pet-1",
                manualGenerationFailedNotification(ManualGenerationKind.Travel, "travel-1"),
                2L,
            )
            repository.enqueueNotification("owner", "pet-2", petReadyNotification("create-2"), 3L)
        }
    }

    @After
    fun closeDatabase() = database.close()

    /**
     * markSent defaults to the repository's real mark at time 10 and can be replaced to inject a
     * failure. The other three collaborators are always the real ones.
     */
    private fun dispatcher(
        markSent: suspend (String, LocalCompletionNotification) -> Unit = { owner, notification ->
            repository.markNotificationSent(owner, notification, 10L)
        },
    ) = CompletionNotificationDispatcher(
        { appContext.notificationsAllowed() },
        repository::getUnnotifiedNotifications,
        AndroidLocalNotificationEmitter(appContext),
        markSent,
    )

    /**
     * A null petId lists the owner's unnotified entries across all pets.
     */
    private fun unnotifiedKeys(petId: String? = null) = runBlocking {
        repository.getUnnotifiedNotifications("owner", petId).map { it.stableKey }
    }

    @Test
    fun withoutPermissionNothingIsShownOrMarked() {
        grantNotifications(false)
        // With the permission denied, dispatch returns PermissionBlocked, nothing is shown, and no
        // entry is marked, so all three keys remain.
        val result = runBlocking { dispatcher().dispatch("owner", "pet-1") }
        assertEquals(CompletionNotificationDispatchResult.PermissionBlocked, result)
        assertEquals(0, shownNotifications().size())
        assertEquals(listOf("create-1", "travel-1", "create-2"), unnotifiedKeys())
    }

    @Test
    fun eachUnnotifiedNotificationOfThePetIsShownOnceAndMarkedSent() {
        grantNotifications()
        assertEquals(CompletionNotificationDispatchResult.Complete, runBlocking { dispatcher().dispatch("owner", "pet-1") })
        // The second dispatch also returns Complete, because the first one already marked both
        // pet-1 entries and nothing is left to show.
        assertEquals(CompletionNotificationDispatchResult.Complete, runBlocking { dispatcher().dispatch("owner", "pet-1") })
        val shown = shownNotifications().allNotifications.associateBy { it.extras.getString("android.title") }
        assertEquals(setOf("Ваш друг родился", "Ошибка путешествия"), shown.keys)
        // The travel failure opens its travel request when tapped.
        val tap = shadowOf(shown.getValue("Ошибка путешествия").contentIntent).savedIntent
        // The tap targets MainActivity, and the travel request key travel-1 rides along as an
        // extra.
        assertEquals("com.galreno.app.MainActivity", tap.component?.className)
        assertEquals("travel-1", tap.getStringExtra("galreno.travelRequestKey"))
        // Only pet-2's entry stays unnotified, so a dispatch for one pet never marks another pet's
        // entries.
        assertEquals(listOf("create-2"), unnotifiedKeys())
    }

    @Test
    fun aNotificationThatCannotBeMarkedAsksForARetryAndStaysInTheOutbox() {
        grantNotifications()
        var calls = 0
        // calls counts mark attempts. check throws IllegalStateException on the second attempt,
        // which comes after create-1 was shown and marked.
        val failingSecond = dispatcher { owner, notification ->
            check(++calls < 2)
            repository.markNotificationSent(owner, notification, 10L)
        }
        // The throwing mark turns into Retry. travel-1, whose mark failed, stays in the outbox,
        // while create-1 keeps its mark.
        assertEquals(CompletionNotificationDispatchResult.Retry, runBlocking { failingSecond.dispatch("owner", "pet-1") })
        assertEquals(listOf("travel-1"), unnotifiedKeys("pet-1"))

        // A later dispatch with a working mark delivers the remaining entry and returns Complete.
        assertEquals(CompletionNotificationDispatchResult.Complete, runBlocking { dispatcher().dispatch("owner", "pet-1") })
        assertTrue(unnotifiedKeys("pet-1").isEmpty())
    }
}
