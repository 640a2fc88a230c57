package com.galreno.app.core.database

internal suspend fun PetLocalRepository.forgetMemory(
    normalizedKey: String?,
    ownerId: String,
    petId: String,
    matchText: String?,
) {
    when {
        // "*" deletes every memory for this pet.
        normalizedKey == "*" -> {
            dao.deleteUserMemories(ownerId, petId)
            return
        }
        !normalizedKey.isNullOrBlank() -> {
            dao.deleteUserMemoriesByKey(ownerId, petId, normalizedKey)
            return
        }
        // With no key and no text, nothing is deleted.
        matchText.isNullOrBlank() -> return
    }

    val loweredMatchText = matchText.trim().lowercase()
    dao.getUserMemories(ownerId, petId)
        .filter { memory -> memory.text.lowercase().contains(loweredMatchText) }
        .forEach { memory -> dao.deleteUserMemoriesByKey(ownerId, petId, memory.normalizedKey) }
}
