package com.galreno.app.core.webview

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A command the page sends over the bridge. commandId is the durable request key: a repeated id is
 * answered from the receipt of its first run, never executed twice.
 */
@Serializable
sealed interface BridgeProductCommand {
    val commandId: String

    @Serializable
    @SerialName("petTap")
    data class PetTap(override val commandId: String) : BridgeProductCommand

    /** food is the stored form of a DashboardFood ("berry-bowl", "leaf-crunch"). */
    @Serializable
    @SerialName("feed")
    data class Feed(
        override val commandId: String,
        val food: String,
        val audioIndex: Int = 0,
    ) : BridgeProductCommand

    @Serializable
    @SerialName("chat")
    data class SendChat(
        override val commandId: String,
        val message: String,
    ) : BridgeProductCommand

    @Serializable
    @SerialName("outfit")
    data class RequestOutfit(
        override val commandId: String,
        val prompt: String,
    ) : BridgeProductCommand

    @Serializable
    @SerialName("travel")
    data class RequestTravel(
        override val commandId: String,
        val destination: String,
    ) : BridgeProductCommand

    @Serializable
    @SerialName("storyChoice")
    data class ChooseStory(
        override val commandId: String,
        val story: WebStoryChoicePayload,
    ) : BridgeProductCommand

    @Serializable
    @SerialName("refreshOperations")
    data class RefreshOperations(override val commandId: String) : BridgeProductCommand

    /** answers hold one option of each of CreationQuestions, in order; commandId is the create's request key. */
    @Serializable
    @SerialName("createPet")
    data class CreatePet(
        override val commandId: String,
        val answers: List<String>,
    ) : BridgeProductCommand

    @Serializable
    @SerialName("deletePet")
    data class DeletePet(override val commandId: String) : BridgeProductCommand
}
