package com.galreno.app.core.background

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * True only when the runtime permission is granted (API 33+), the app's notifications are enabled
 * and the completion channel, once created, has not been switched off.
 */
@JvmName("notificationsAllowedFor")
fun Context.notificationsAllowed(): Boolean {
    if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        return false
    }
    val manager = NotificationManagerCompat.from(this)
    if (!manager.areNotificationsEnabled()) return false
    val channel = manager.getNotificationChannel(CompletionNotificationChannelId) ?: return true
    return channel.importance != NotificationManager.IMPORTANCE_NONE
}

fun notificationsAllowed(context: Context): Boolean = context.notificationsAllowed()
