package com.galreno.app.feature.create

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.MainActivity
import com.galreno.app.core.auth.SessionLoadResult
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.background.CreateSyncUniqueWorkName
import com.galreno.app.core.background.CreateSyncWorker
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.LocalNotificationKind
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.stubs.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Creating a pet from a new install, through MainActivity's Create route and the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class CreatePetTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = StandInBackend.shared()
    /**
     * The activity rule is not a Rule of its own; it is wrapped by the chain below, so the reset
     * always happens before launch.
     */
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /** The backend and WorkManager are reset before the activity starts. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(
        object : ExternalResource() {
            override fun before() {
                backend.reset()
                WorkManagerTestInitHelper.initializeTestWorkManager(context)
            }
        },
    ).around(composeRule)

    private fun waitForText(text: String) = composeRule.waitUntil(TimeoutMillis) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Answers the first count questions with their first option; a paused clock gets a frame per answer. */
    private fun answer(count: Int) {
        for (question in CreationQuestions.take(count)) {
            waitForText(question.title)
            composeRule.onNodeWithText(question.options.first()).performClick()
            // With the clock paused, one frame is advanced so the click takes effect before the
            // next question is awaited.
            if (!composeRule.mainClock.autoAdvance) composeRule.mainClock.advanceTimeByFrame()
        }
    }

    private fun <T> stored(read: suspend (PetLocalRepository, String) -> T): T = runBlocking {
        // The cast assumes the app has already saved a session; the account id is loaded again on
        // every call.
        val accountId = (androidSessionRepository(context).load() as SessionLoadResult.Success).session.accountId
        // Each read opens its own database and closes it in finally, so the helper never keeps a
        // handle open.
        val database = GalrenoDatabase.build(context)
        try {
            read(PetLocalRepository(database), accountId)
        } finally {
            database.close()
        }
    }

    @Test
    fun answeredQuestionsBringThePetToTheDashboardWithItsReadyNotification() {
        answer(CreationQuestions.size)
        waitForText("Чат")

        stored { repository, accountId ->
            val pet = repository.getPetSnapshots(accountId).single().pet
            // From the second question on, the first options become the pet's name, personality,
            // fear and favorite item, in that order.
            assertEquals(CreationQuestions.map { it.options.first() }.drop(1), listOf(pet.name, pet.personality, pet.fear, pet.favoriteItem))
            assertEquals("Малыш", pet.stageLabel)
            // Exactly one PetReady notification is queued for the new pet.
            assertEquals(1, repository.getUnnotifiedNotifications(accountId, pet.petId).count { it.kind == LocalNotificationKind.PetReady })
            // The pending create is removed once the pet is stored.
            assertTrue(repository.getPendingCreates(accountId).isEmpty())
        }
        assertTrue(backend.requests().contains("POST /api/android/create/jobs"))
    }

    @Test
    fun failedGenerationFilesTheFailureNotificationAndEnqueuesTheCreateSync() {
        backend.failGenerations = true
        answer(1)
        waitForText("Не получилось создать питомца.")

        stored { repository, accountId ->
            val failed = repository.getPendingCreates(accountId).single()
            val notification = repository.getUnnotifiedNotifications(accountId).single()
            assertEquals(LocalNotificationKind.CreateFailed, notification.kind)
            // The failure notification is keyed by the failed create's request key.
            assertEquals(failed.requestKey, notification.stableKey)
        }
        val sync = WorkManager.getInstance(context).getWorkInfosForUniqueWork(CreateSyncUniqueWorkName).get()
        assertEquals(WorkInfo.State.ENQUEUED, sync.single().state)
    }

    @Test
    fun aCreateLeftRunningIsFinishedByTheEnqueuedSyncAndAnnouncedOnce() {
        // Without this permission the sync's "ready" notification would not show in the shadow's
        // list.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Once the questions show, the screen takes no generation step until the clock is advanced.
        waitForText(CreationQuestions.first().title)
        composeRule.mainClock.autoAdvance = false
        answer(CreationQuestions.size)
        // Two seconds of clock let the screen submit the job; the wait ends once the pending
        // create has a backend job id.
        composeRule.mainClock.advanceTimeBy(2_000)
        composeRule.waitUntil(TimeoutMillis) {
            stored { repository, accountId -> repository.getPendingCreates(accountId).single().backendJobId != null }
        }
        // Closing the screen leaves only the enqueued sync to finish the job.
        composeRule.activityRule.scenario.close()

        // The work the closed screen left enqueued finishes the pet and announces it.
        val workManager = WorkManager.getInstance(context)
        val sync = workManager.getWorkInfosForUniqueWork(CreateSyncUniqueWorkName).get().single().id
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // A run that asks for a retry is run again once it is back in the queue.
        composeRule.waitUntil(TimeoutMillis) {
            val state = workManager.getWorkInfoById(sync).get()!!.state
            // Whenever the sync is back in ENQUEUED, whether on its first run or after a retry,
            // its constraints are marked met so it runs; the wait ends at SUCCEEDED.
            if (state == WorkInfo.State.ENQUEUED) driver.setAllConstraintsMet(sync)
            state == WorkInfo.State.SUCCEEDED
        }
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        val titles = { notifications.allNotifications.map { shadowOf(it).contentTitle } }
        assertEquals(listOf("Ваш друг родился"), titles())

        // The clock is set back to automatic before relaunching, so the new screen runs freely.
        composeRule.mainClock.autoAdvance = true
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Чат")
            // The second question's first option, the pet's name, is on the dashboard, and the
            // count shows the relaunch did not announce the pet again.
            assertTrue(composeRule.onAllNodesWithText(CreationQuestions[1].options.first(), substring = true).fetchSemanticsNodes().isNotEmpty())
            assertEquals(1, titles().count { it == "Ваш друг родился" })
        }
    }

    @Test
    fun aRestartResumesTheStoredCreateAtItsNextQuestion() {
        answer(2)
        waitForText(CreationQuestions[2].title)
        // recreate restarts the activity, which must pick the create up from storage.
        composeRule.activityRule.scenario.recreate()

        // The third question shows again, not the first.
        waitForText(CreationQuestions[2].title)
        // A submit repeated after the restart carries the stored request key, so it finds the same job.
        val requestKey = stored { repository, accountId -> repository.getPendingCreates(accountId).single().requestKey }
        // Every body sent to the create-jobs endpoint holds the stored request key in quotes.
        assertTrue(backend.bodies("/api/android/create/jobs").all { it.contains("\"$requestKey\"") })
    }

    @Test
    fun recoveryKeepsAnUnreachableJobAndLeavesUnansweredQuestionsToTheScreen() {
        waitForText(CreationQuestions.first().title)
        // Pausing after the first question keeps the screen from going further than one answer.
        composeRule.mainClock.autoAdvance = false
        answer(1)
        composeRule.waitUntil(TimeoutMillis) { stored { repository, accountId -> repository.getPendingCreates(accountId).isNotEmpty() } }
        composeRule.activityRule.scenario.close()
        // The worker is built and run directly, outside WorkManager's queue.
        val runSync = { runBlocking { TestListenableWorkerBuilder<CreateSyncWorker>(context).build().doWork() } }

        backend.stop()
        try {
            // With the backend stopped, the sync asks for a retry; the backend is started again in
            // finally so the following steps can reach it.
            assertEquals(ListenableWorker.Result.retry(), runSync())
        } finally {
            backend.start()
        }
        // The create stays Pending while the backend cannot be reached.
        assertEquals(PendingBackendState.Pending, stored { repository, accountId -> repository.getPendingCreates(accountId).single().backendState })

        // Submitted, running, then completed: the pet waits for its remaining answers.
        repeat(3) { runSync() }
        stored { repository, accountId ->
            assertEquals(PendingBackendState.Completed, repository.getPendingCreates(accountId).single().backendState)
            // No pet and no notification are filed, because questions are still unanswered.
            assertTrue(repository.getPetSnapshots(accountId).isEmpty())
            assertTrue(repository.getUnnotifiedNotifications(accountId).isEmpty())
        }
    }

    private companion object {
        /**
         * A shared wait limit of 20 seconds for the slow screen and worker steps.
         */
        const val TimeoutMillis = 20_000L
    }
}
