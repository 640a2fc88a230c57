/*
 * Declares the suspend operations behind the web app: bootstrap, pet creation (generate, persist,
 * finalize), and dashboard changes such as taps, feeding, chat, ambient replies, outfits, travel
 * and deletion. Almost every dashboard call takes the caller's expected PetDashboardState
 * alongside the request and returns its own result type. Chat is split into reserve, execute and
 * acknowledge calls, while outfits and travel each have separate reserve and execute calls.
 * Several members carry defaults, so an implementation only overrides what it supports, and close
 * is a no-op unless overridden.
 */
package com.galreno.app.core.webview

import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.LocalPendingOutfit
import com.galreno.app.core.database.LocalPendingTravelVideo
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.security.NotificationDeepLinkDestination
import com.galreno.app.core.security.NotificationDeepLinkExtras
import com.galreno.app.core.security.TravelVideoShareLookupResult
import com.galreno.app.feature.create.CreatePetState
import com.galreno.app.feature.create.PendingPetGeneration
import com.galreno.app.feature.create.PetGenerationExecutionResult
import com.galreno.app.feature.dashboard.DashboardAmbientResult
import com.galreno.app.feature.dashboard.DashboardFood
import com.galreno.app.feature.dashboard.PendingChatRequest
import com.galreno.app.feature.dashboard.PendingOutfitRequest
import com.galreno.app.feature.dashboard.PendingTravelRequest

interface WebAppDataGateway : AutoCloseable {
    suspend fun bootstrap(): WebRuntimeBootstrapResult

    suspend fun generateCreate(request: PendingPetGeneration): PetGenerationExecutionResult

    suspend fun persistCreate(state: CreatePetState): WebCreatePersistenceResult

    suspend fun finalizeCreate(
        state: CreatePetState,
        foregroundHandled: Boolean,
    ): WebCreateFinalizationResult

    suspend fun applyPetTap(expectedPet: PetDashboardState): WebPetTapMutationResult

    suspend fun applyFeed(
        requestKey: String,
        food: DashboardFood,
        audioIndex: Int,
        expectedPet: PetDashboardState,
    ): WebFeedMutationResult

    /**
     * Both trailing request keys default to null, so callers can pass only the request, expected
     * pet and first-session stage.
     */
    suspend fun reserveChat(
        request: PendingChatRequest,
        expectedPet: PetDashboardState,
        originFirstSessionStage: FirstSessionStage,
        queueAnchorRequestKey: String? = null,
        replacingQueuedRequestKey: String? = null,
    ): WebChatReservationResult

    suspend fun executeChat(
        request: PendingChatRequest,
        expectedPet: PetDashboardState,
        expectedFirstSessionStage: FirstSessionStage,
    ): WebChatExecutionResult

    suspend fun acknowledgeChat(requestKey: String): Boolean

    /**
     * When not overridden, this reports Failure instead of throwing, so callers always get a
     * result to branch on.
     */
    suspend fun generateAmbientReply(
        requestKey: String,
        expectedPet: PetDashboardState,
    ): WebAmbientGenerationResult = WebAmbientGenerationResult.Failure

    /**
     * When not overridden, every persistence attempt reports LocalDataError.
     */
    suspend fun persistAmbientReply(
        expectedPet: PetDashboardState,
        result: DashboardAmbientResult,
    ): WebAmbientPersistenceResult = WebAmbientPersistenceResult.LocalDataError

    suspend fun reserveOutfit(
        request: PendingOutfitRequest,
        expectedPet: PetDashboardState,
    ): WebOutfitReservationResult

    suspend fun reserveTravel(
        request: PendingTravelRequest,
        expectedPet: PetDashboardState,
    ): WebTravelReservationResult

    suspend fun refreshDashboardOperations(petId: String): WebDashboardOperationExecutionResult

    suspend fun executeOutfit(
        request: LocalPendingOutfit,
        expectedPet: PetDashboardState,
    ): WebDashboardOperationExecutionResult

    /**
     * A null return means no status reply, and that is the default for implementations that don't
     * override this.
     */
    suspend fun generateOutfitStatusReply(
        displayItem: String,
        expectedPet: PetDashboardState,
    ): String? = null

    suspend fun executeTravel(
        request: LocalPendingTravelVideo,
        expectedPet: PetDashboardState,
    ): WebDashboardOperationExecutionResult

    /**
     * A null return means no status reply, and that is the default, as for outfits.
     */
    suspend fun generateTravelStatusReply(
        destination: String,
        expectedPet: PetDashboardState,
    ): String? = null

    suspend fun deletePet(petId: String): Boolean

    suspend fun refreshDashboardForForeground(petId: String): WebDashboardForegroundRefreshResult

    /**
     * When not overridden, any extras resolve to the Dashboard destination.
     */
    suspend fun resolveNotificationDeepLink(
        extras: NotificationDeepLinkExtras,
    ): NotificationDeepLinkDestination = NotificationDeepLinkDestination.Dashboard

    /**
     * When not overridden, every request key resolves to Invalid.
     */
    suspend fun resolveTravelVideoShare(requestKey: String): TravelVideoShareLookupResult =
        TravelVideoShareLookupResult.Invalid

    /**
     * The null default means callers must handle a missing gateway.
     */
    fun authenticatedEventStoryGateway(): EventStoryGateway? = null

    /**
     * Does nothing by default.
     */
    fun enqueueEventStoryCompletionSync() {}

    /**
     * Overriding close with Unit lets gateways that hold no resources be used in use blocks
     * without writing their own close.
     */
    override fun close() = Unit
}
