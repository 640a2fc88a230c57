package com.galreno.app.core.database

/**
 * Checks ids and keys before they reach the store: blank or over-long values throw
 * IllegalArgumentException.
 */
internal object LocalPersistenceValidation {
    private const val MaxKeyLength: Int = 160
    private const val MaxTopicLength: Int = 500

    fun ownerId(value: String) = key(value, "ownerId")

    fun petId(value: String) = key(value, "petId")

    fun firstSessionAction(ownerId: String, petId: String, actionKey: String, topic: String?) {
        ownerId(ownerId)
        petId(petId)
        key(actionKey, "actionKey")
        require(topic == null || topic.trim().length <= MaxTopicLength) { "topic too long" }
    }

    private fun key(value: String, name: String) {
        require(value.isNotBlank() && value.length <= MaxKeyLength) { "invalid $name" }
    }
}
