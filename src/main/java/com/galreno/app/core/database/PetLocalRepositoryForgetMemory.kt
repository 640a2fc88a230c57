package com.galreno.app.core.database

internal suspend fun PetLocalRepository.forgetMemory(
    ownerId: String,
    petId: String,
    memoryId: String? = null,
    text: String? = null,
) {
    when {
        // "*" deletes every memory for this pet.
        memoryId == "*" -> {
            dao.deleteUserMemories(ownerId, petId)
            return
        }
        !memoryId.isNullOrBlank() -> {
            dao.deleteUserMemoriesByKey(ownerId, petId, memoryId)
            return
        }
        // With no key and no text, nothing is deleted.
        text.isNullOrBlank() -> return
    }

    val loweredMatchText = text.trim().lowercase()
    dao.getUserMemories(ownerId, petId)
        .filter { memory -> memory.text.lowercase().contains(loweredMatchText) }
        .forEach { memory -> dao.deleteUserMemoriesByKey(ownerId, petId, memory.normalizedKey) }
}
