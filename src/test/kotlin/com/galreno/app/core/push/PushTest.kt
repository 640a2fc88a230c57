/*
 * Exercises push handling in two parts: GalrenoFirebaseMessagingService started through
 * Robolectric, and PushTokenRegistrationWorker built with TestListenableWorkerBuilder, both
 * against the shared StandInBackend. Every test resets the backend and grants notifications first.
 * The token tests seed a pending-token entry in the galreno-push-token preferences, which the
 * worker sends to /api/android/push/devices. Each worker run's Result is then checked: Success
 * after a send, Retry without a session or a server, and Failure when the server answers 422.
 */
package com.galreno.app.core.push

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.galreno.app.core.background.appContext
import com.galreno.app.core.background.grantNotifications
import com.galreno.app.core.background.shownNotifications
import com.galreno.app.core.background.signIn
import com.galreno.stubs.StandInBackend
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The messaging service as the system starts it, and the token registration worker against the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val backend = StandInBackend.shared()

    @Before
    fun setUp() {
        backend.reset()
        grantNotifications()
    }

    @After
    fun restartBackend() = backend.start()

    /**
     * The message id is set only when one is given, so a null id tests a message that has none.
     * Each call sets the service up again.
     */
    private fun receive(messageId: String?, data: Map<String, String>) {
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data)
        messageId?.let(message::setMessageId)
        Robolectric.setupService(GalrenoFirebaseMessagingService::class.java).onMessageReceived(message.build())
    }

    @Test
    fun aMessageWithTitleBodyAndKeyBecomesANotificationThatOpensItsStory() {
        receive("m-1", mapOf("title" to "Привет", "body" to "Я скучаю", "storyId" to "story-1"))
        // This message has no id and carries eventId instead of storyId, yet it is still shown.
        receive(null, mapOf("title" to "Привет", "body" to "Снова я", "eventId" to "event-2"))

        // Notifications are keyed by their text extra, so the two bodies must differ.
        val shown = shownNotifications().allNotifications.associateBy { it.extras.getString("android.text") }
        assertEquals(setOf("Я скучаю", "Снова я"), shown.keys)
        val tap = shadowOf(shown.getValue("Я скучаю").contentIntent).savedIntent
        assertEquals("story-1", tap.getStringExtra("galreno.storyId"))
        // The tap intent carries the message id with an fcm: prefix as its notification id.
        assertEquals("fcm:m-1", tap.getStringExtra("galreno.proactiveNotificationId"))
    }

    @Test
    fun aMessageWithoutTitleBodyOrKeyIsDropped() {
        receive("m-1", mapOf("body" to "Я скучаю"))
        receive("m-2", mapOf("title" to "Привет"))
        // A title and a body but neither storyId nor eventId: this message is dropped too.
        receive(null, mapOf("title" to "Привет", "body" to "Я скучаю"))
        assertEquals(0, shownNotifications().size())
    }

    /**
     * startWork returns a future, and get blocks until the worker's result is ready.
     */
    private fun register(): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder<PushTokenRegistrationWorker>(appContext).build().startWork().get()
    }

    private fun pendingToken(token: String) {
        appContext.getSharedPreferences("galreno-push-token", Context.MODE_PRIVATE)
            .edit().putString("pending-token", token).commit()
    }

    @Test
    fun aNewTokenIsRegisteredOnce() {
        signIn()
        pendingToken("token-1")
        assertTrue(register() is ListenableWorker.Result.Success)
        // The second run has nothing new to send but still reports Success, and the backend
        // received the token exactly once.
        assertTrue(register() is ListenableWorker.Result.Success)

        val sent = backend.bodies("/api/android/push/devices")
        assertEquals(1, sent.size)
        assertTrue(sent.single().contains("\"pushToken\":\"token-1\""))
    }

    @Test
    fun registrationRetriesWithoutSessionOrServerAndFailsWhenRefused() {
        // There is no signIn before this run, so the worker has no session and asks to retry.
        pendingToken("token-1")
        assertTrue(register() is ListenableWorker.Result.Retry)

        signIn()
        backend.stop()
        assertTrue(register() is ListenableWorker.Result.Retry)

        backend.start()
        backend.forceStatus("/api/android/push/devices", 422)
        // A 422 gives Failure rather than Retry.
        assertTrue(register() is ListenableWorker.Result.Failure)
    }
}
