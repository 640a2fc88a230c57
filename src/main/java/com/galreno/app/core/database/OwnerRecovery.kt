package com.galreno.app.core.database

/**
 * Everything stored for one owner that startup needs to pick a pet and resume its pending work.
 */
data class OwnerRecovery(
    val petSnapshots: List<OwnedPetSnapshot>,
    val pendingChats: List<LocalPendingChat>,
    val pendingOutfits: List<LocalPendingOutfit>,
    val pendingTravels: List<LocalPendingTravelVideo>,
    val storyReceipts: List<LocalStoryReceipt>,
    val firstSessions: List<LocalFirstSession>,
    val pendingCreates: List<LocalPendingCreate>,
)
