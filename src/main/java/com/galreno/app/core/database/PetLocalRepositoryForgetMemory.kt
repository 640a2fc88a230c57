/*
 * Deletes a pet's user memories in one of three ways. A key of "*" deletes all of them, and any
 * other non-blank key deletes only that key. Otherwise it deletes memories whose text contains the
 * trimmed text, ignoring case, and blank text deletes nothing.
 */
package com.galreno.app.core.database

internal suspend fun PetLocalRepository.forgetMemory(
    ownerId: String,
    petId: String,
    normalizedKey: String? = null,
    text: String? = null,
) {
    when {
        normalizedKey == "*" -> {
            dao.deleteUserMemories(ownerId, petId)
            return
        }
        !normalizedKey.isNullOrBlank() -> {
            dao.deleteUserMemoriesByKey(ownerId, petId, normalizedKey)
            return
        }
        text.isNullOrBlank() -> return
    }

    val loweredMatchText = text.trim().lowercase()
    dao.getUserMemories(ownerId, petId)
        .filter { memory -> memory.text.lowercase().contains(loweredMatchText) }
        .forEach { memory -> dao.deleteUserMemoriesByKey(ownerId, petId, memory.normalizedKey) }
}
