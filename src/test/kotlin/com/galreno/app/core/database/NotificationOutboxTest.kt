/*
 * Tests the notification outbox in PetLocalRepository on a fresh database. Enqueue is keyed by
 * stableKey, and the unnotified listing is filtered by owner and optionally by pet. Scheduled
 * stories show up in the same listing, and a sent mark is recorded once. Assertions read
 * repository results and, for the mark time, the notification_outbox table itself.
 */
package com.galreno.app.core.database

import com.galreno.app.core.model.ScheduledStory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local notification outbox: keyed enqueue, per owner and pet listing, delivery marks. */
@RunWith(RobolectricTestRunner::class)
class NotificationOutboxTest {
    private val database = freshDatabase()
    private val repository = PetLocalRepository(database)

    @After
    fun close() = database.close()

    /**
     * Every entry here has the OutfitReady kind and the same body, and entries differ by key and
     * optionally by title.
     */
    private fun notification(key: String, title: String = "Ready") =
        LocalCompletionNotification(LocalNotificationKind.OutfitReady, key, title, "Come and see")

    private suspend fun keys(ownerId: String, petId: String? = null) =
        repository.getUnnotifiedNotifications(ownerId, petId).map { it.stableKey }

    @Test
    fun oneEntryPerStableKey() = runBlocking {
        assertTrue(repository.enqueueNotification("owner", "pet", notification("outfit-1"), 10L))
        // A second enqueue under the same key returns false and overwrites nothing, because the
        // stored entry still equals the original titled Ready.
        assertFalse(repository.enqueueNotification("owner", "pet", notification("outfit-1", title = "Again"), 20L))

        assertEquals(listOf(notification("outfit-1")), repository.getUnnotifiedNotifications("owner", "pet"))
    }

    @Test
    fun unnotifiedAreListedPerOwnerAndPet() = runBlocking {
        repository.enqueueNotification("owner", "pet-b", notification("second"), 20L)
        repository.enqueueNotification("owner", "pet-a", notification("first"), 10L)
        repository.enqueueNotification("other-owner", "pet-a", notification("foreign"), 5L)
        // The story's scheduled time sorts between the entries enqueued at 10 and 20.
        val story = ScheduledStory("story-1", "pet-a", "A key", "Found a key.", "Take it?", listOf("1", "2", "3", "4"), "1970-01-01T00:00:00.015Z")
        assertTrue(repository.saveScheduledStory(LocalScheduledStory("owner", story)))

        // The saved story appears as an unnotified entry keyed by its id, ordered by time among
        // the others.
        assertEquals(listOf("first", "story-1"), keys("owner", "pet-a"))
        assertEquals(listOf("first", "story-1", "second"), keys("owner"))
        // The other owner's entry appears only in that owner's listing.
        assertEquals(listOf("foreign"), keys("other-owner"))
        val storyNotification = repository.getUnnotifiedNotifications("owner", "pet-a").last()
        assertEquals(LocalNotificationKind.ScheduledStory, storyNotification.kind)
        assertEquals("story-1", storyNotification.storyId)
    }

    @Test
    fun markedSentOnce() = runBlocking {
        repository.enqueueNotification("owner", "pet", notification("outfit-1"), 10L)
        repository.enqueueNotification("owner", "pet", notification("outfit-2"), 11L)

        repository.markNotificationSent("owner", notification("outfit-1"), 100L)
        // A second mark at 200 leaves the first mark time, 100, in place.
        repository.markNotificationSent("owner", notification("outfit-1"), 200L)

        assertEquals(listOf("outfit-2"), keys("owner", "pet"))
        // The raw query checks the stored mark time directly.
        database.openHelper.readableDatabase
            .query("SELECT notifiedAtEpochMillis FROM notification_outbox WHERE stableKey = 'outfit-1'")
            .use { cursor ->
                assertTrue(cursor.moveToFirst())
                assertEquals(100L, cursor.getLong(0))
            }
    }
}
