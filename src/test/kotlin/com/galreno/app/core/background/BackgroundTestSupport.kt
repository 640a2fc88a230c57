/*
 * Shared helpers for the background tests: the application context, and a guest sign-in through
 * the same bootstrap chain the launch uses. The file also holds a switch for POST_NOTIFICATIONS on
 * the Robolectric application shadow, access to the recorded notifications, and a fixed pet.
 * signIn stores the session it obtains, so later code that reads the session repository finds it.
 */
package com.galreno.app.core.background

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galreno.app.BuildConfig
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.HttpGuestSessionExchange
import com.galreno.app.core.auth.HttpSessionRefreshExchange
import com.galreno.app.core.auth.LocalSessionBootstrapCoordinator
import com.galreno.app.core.auth.LocalSessionBootstrapOutcome
import com.galreno.app.core.auth.SessionBootstrapCoordinator
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.PetGeneratedMedia
import com.galreno.app.core.model.Session
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationManager

/**
 * A getter, so each use asks ApplicationProvider again instead of holding a context across tests.
 */
internal val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** A guest session from the stand-in, stored the way the app's launch stores it. */
internal fun signIn(): Session = runBlocking {
    val repository = androidSessionRepository(appContext)
    // The same repository goes both to the refresh coordinator and to the bootstrap coordinator,
    // so a session that is stored or refreshed lands in one place.
    val outcome = LocalSessionBootstrapCoordinator(
        coordinator = SessionBootstrapCoordinator(
            repository = repository,
            refresher = HttpSessionRefreshExchange(baseUrl = BuildConfig.BACKEND_BASE_URL, allowInsecureLocalhost = true),
        ),
        repository = repository,
        installationIds = AndroidInstallationIdProvider(appContext),
        guestExchange = HttpGuestSessionExchange(baseUrl = BuildConfig.BACKEND_BASE_URL, allowInsecureLocalhost = true),
    ).bootstrap()
    (outcome as LocalSessionBootstrapOutcome.Ready).session
}

internal fun grantNotifications(granted: Boolean = true) {
    // The permission is switched on the shadow application, which is the state that later
    // permission checks in the same process read.
    val application = shadowOf(appContext as Application)
    if (granted) {
        application.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        application.denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }
}

internal fun shownNotifications(): ShadowNotificationManager =
    shadowOf(appContext.getSystemService(NotificationManager::class.java))

/**
 * Gives experience 500 and a media set named from the pet id, so pet-1 gets assets-pet-1. The
 * outfit test compares the stored asset set against that value.
 */
internal fun testPet(petId: String) = PetDashboardState(
    petId = petId,
    name = "Пушок",
    description = "маленький лис",
    stage = "baby",
    stageLabel = "Малыш",
    mood = "idle",
    experience = 500,
    hunger = 60,
    happiness = 60,
    energy = 60,
    message = "",
    generatedMedia = PetGeneratedMedia(assetSetId = "assets-$petId", videoUrl = "media/assets-$petId/idle.mp4"),
)
