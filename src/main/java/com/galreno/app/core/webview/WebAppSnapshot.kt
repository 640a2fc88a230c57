package com.galreno.app.core.webview

import com.galreno.app.feature.create.CreationQuestion
import kotlinx.serialization.Serializable

/**
 * Everything the page shows, sent whole on every change. revision grows with each change, so the
 * page drops a snapshot older than the one it holds. route is "loading", "noPet", "dashboard" or
 * "unavailable"; the focus fields name what a notification tap or a finished travel opened, and
 * createQuestions are the questions the noPet route asks.
 */
@Serializable
data class WebAppSnapshot(
    val revision: Long,
    val route: String,
    val safeArea: WebSafeAreaSnapshot,
    val pet: Pet? = null,
    val reply: String? = null,
    val pendingOperations: List<WebPendingOperationSnapshot> = emptyList(),
    val petTapFeedback: WebPetTapFeedbackSnapshot? = null,
    val story: WebScheduledStorySnapshot? = null,
    val focusedStoryId: String? = null,
    val focusedTravelRequestKey: String? = null,
    val createQuestions: List<CreationQuestion> = emptyList(),
) {
    /** The pet's stats; imageUrl is a /media path of the verified cache once it is published. */
    @Serializable
    data class Pet(
        val petId: String,
        val name: String,
        val stageLabel: String,
        val mood: String,
        val experience: Int,
        val hunger: Int,
        val happiness: Int,
        val energy: Int,
        val message: String,
        val imageUrl: String? = null,
    )
}
