/*
 * Tests the debug entry points that run outside the UI: the broadcasts the temporal test receiver
 * handles and the push-carousel worker. setUp starts a test WorkManager and grants
 * POST_NOTIFICATIONS so that posted notifications show on the shadow NotificationManager. It also
 * stores the debug test pet under the owner "owner". Results are read from the shown notification
 * titles, the repository's queue of unnotified entries and WorkManager's unique-work and tag
 * queries.
 */
package com.galreno.app.debug

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.galreno.app.core.background.petReadyNotification
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.debugmenu.DebugPushCarouselWorkTag
import com.galreno.app.debugmenu.DebugPushCarouselWorker
import com.galreno.app.debugmenu.carouselPreferences
import com.galreno.app.debugmenu.startDebugPushCarousel
import com.galreno.app.debugmenu.stopDebugPushCarousel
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
 * The debug jobs the system starts: the temporal test receiver's broadcasts and the push carousel's
 * worker.
 */
@RunWith(RobolectricTestRunner::class)
class DebugBackgroundTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val pet = debugTestPetFixture()
    private lateinit var database: GalrenoDatabase
    private lateinit var repository: PetLocalRepository

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Posted notifications only reach the shadow NotificationManager's list once this
        // permission is granted.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        database = GalrenoDatabase.build(context)
        repository = PetLocalRepository(database)
        runBlocking { repository.replacePetSnapshot(OwnedPetSnapshot("owner", pet, 1L)) }
    }

    @After
    fun tearDown() = database.close()

    private fun shownTitles(): List<String?> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * This lists the notifications queued for the pet that have not been shown yet; the list
     * empties once dispatch has delivered them.
     */
    private fun unnotified() = runBlocking { repository.getUnnotifiedNotifications("owner", pet.petId) }

    private fun broadcast(action: String, vararg extras: Pair<String, String>) {
        // setPackage makes the broadcast explicit to this app, so the app's own receiver gets it.
        val intent = Intent(action).setPackage(context.packageName)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        context.sendBroadcast(intent)
        // Running the main looper delivers the broadcast to the receiver before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theReceiverRunsTheSyncAndDispatchesOnlyWithBothExtras() {
        broadcast(ActionRunTemporalSync)
        // The sync is enqueued as unique work named "galreno-completion-sync".
        val sync = WorkManager.getInstance(context).getWorkInfosForUniqueWork("galreno-completion-sync").get()
        assertEquals(WorkInfo.State.ENQUEUED, sync.single().state)

        runBlocking { repository.enqueueNotification("owner", pet.petId, petReadyNotification("ready-1"), 2L) }
        broadcast(ActionDispatchLocalNotifications, ExtraOwnerId to "owner")
        broadcast(ActionDispatchLocalNotifications, ExtraPetId to pet.petId)
        // Each of the two broadcasts above lacks one extra, so nothing was sent: the entry stays
        // queued and no notification shows.
        assertEquals(1, unnotified().size)
        assertTrue(shownTitles().isEmpty())

        broadcast(ActionDispatchLocalNotifications, ExtraOwnerId to "owner", ExtraPetId to pet.petId)
        // The dispatch finishes asynchronously, so the test polls the repository every 50 ms for
        // up to 10 seconds before asserting.
        val deadline = System.currentTimeMillis() + 10_000
        while (unnotified().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(unnotified().isEmpty())
        assertEquals(listOf("Ваш друг родился"), shownTitles())
    }

    @Test
    fun aCarouselStepDeliversItsNotificationAndQueuesTheNextAndStopCancelsTheRun() = runBlocking {
        assertTrue(startDebugPushCarousel(context, "owner", pet.petId, repository))
        val workManager = WorkManager.getInstance(context)
        val preferences = carouselPreferences(context)
        // Starting the carousel saves the active run id in its preferences, and each step's input
        // must carry that id.
        val runId = requireNotNull(preferences.getString("active_run_id", null))
        // Builds a fresh step-0 worker with the inputs the carousel would give it, including
        // started_at read from the preferences.
        fun firstStep() = TestListenableWorkerBuilder<DebugPushCarouselWorker>(context)
            .setInputData(
                workDataOf(
                    "run_id" to runId,
                    "owner_id" to "owner",
                    "pet_id" to pet.petId,
                    "step" to 0,
                    "started_at" to preferences.getLong("started_at", -1L),
                ),
            )
            .build()
        assertEquals(ListenableWorker.Result.success(), firstStep().doWork())
        assertEquals(listOf("Ваш друг родился"), shownTitles())
        // After the step runs, current_step in the preferences has moved on to 1.
        assertEquals(1, preferences.getInt("current_step", -1))
        // The next step is queued as unique work named from the tag, the run id and the step
        // number 1.
        val next = workManager.getWorkInfosForUniqueWork("$DebugPushCarouselWorkTag-$runId-1").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, next.state)

        stopDebugPushCarousel(context)
        // Stopping cancels all work carrying the carousel tag but leaves the "galreno-mvp-sync"
        // unique work enqueued.
        assertTrue(workManager.getWorkInfosByTag(DebugPushCarouselWorkTag).get().all { it.state == WorkInfo.State.CANCELLED })
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("galreno-mvp-sync").get().single().state)
        // A step of the stopped run ends quietly without sending anything.
        assertEquals(ListenableWorker.Result.success(), firstStep().doWork())
        // The count stays at 1, the notification from before the stop.
        assertEquals(1, shownTitles().size)
    }
}
