/*
 * Receives Firebase Cloud Messaging callbacks. New tokens go to the registration scheduler, and
 * incoming messages are validated and shown as proactive local notifications. Each field is read
 * from the data payload first, falling back to the notification payload. A missing or
 * out-of-bounds required value drops the message silently.
 */
package com.galreno.app.core.push

import com.galreno.app.core.background.AndroidLocalNotificationEmitter
import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.LocalNotificationKind
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class GalrenoFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        PushTokenRegistrationScheduler.acceptToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val title = data["title"] ?: message.notification?.title ?: return
        val body = data["body"] ?: message.notification?.body ?: return
        // The title must be 1 to 120 characters and the body 1 to 500, neither blank; for example,
        // a 121-character title drops the message.
        if (title.isBlank() || title.length > 120 || body.isBlank() || body.length > 500) return
        // The messageId is taken as is, while the eventId fallback must be at most 128 characters,
        // or there is no key and nothing is shown.
        val stableKey = message.messageId ?: data["eventId"]?.takeIf { it.length <= 128 } ?: return
        // Optional story and request keys over their limits become null instead of dropping the
        // notification.
        AndroidLocalNotificationEmitter(applicationContext).emit(
            LocalCompletionNotification(
                kind = LocalNotificationKind.Proactive,
                stableKey = "fcm:$stableKey",
                title = title,
                message = body,
                storyId = data["storyId"]?.takeIf { it.length <= 96 },
                requestId = data["travelRequestKey"]?.takeIf { it.length <= 128 },
            )
        )
    }
}
