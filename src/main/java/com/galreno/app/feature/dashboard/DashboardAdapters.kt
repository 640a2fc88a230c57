package com.galreno.app.feature.dashboard

import android.util.Log
import com.galreno.app.FeatureAdapterMode
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The adapters one dashboard works through; ambient is null when there is no ambient line.
 */
internal class DashboardAdapters(
    val chat: DashboardChatAdapter,
    val feed: DashboardFeedAdapter,
    val outfit: DashboardOutfitAdapter,
    val ambient: DashboardAmbientAdapter?,
)

/**
 * Memory extraction and consolidation outlive the screen that sent the chat; their failures are
 * only logged.
 */
private val DashboardPostReplyScope = CoroutineScope(
    SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, error ->
        Log.e("GalrenoChat", "Post-reply memory work failed", error)
    },
)

/**
 * RealBackend works through the backend and the repository; ExplicitDebugFixture uses the fake
 * adapters (no network, fixed replies) and has no ambient line.
 */
internal fun dashboardAdapters(
    mode: FeatureAdapterMode,
    api: AndroidFeatureService,
    ownerId: String,
    repository: PetLocalRepository,
    save: suspend (PetDashboardState) -> Boolean,
): DashboardAdapters = when (mode) {
    FeatureAdapterMode.RealBackend -> DashboardAdapters(
        chat = RealDashboardChatAdapter(api, ownerId, repository, DashboardPostReplyScope),
        feed = RealDashboardFeedAdapter(ownerId, repository, save),
        outfit = RealDashboardOutfitAdapter(api, ownerId, repository),
        ambient = RealDashboardAmbientAdapter(api, ownerId, repository),
    )
    FeatureAdapterMode.ExplicitDebugFixture -> DashboardAdapters(
        chat = FakeDashboardChatAdapter(),
        feed = FakeDashboardFeedAdapter(),
        outfit = FakeDashboardOutfitAdapter(),
        ambient = null,
    )
}
