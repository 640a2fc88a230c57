/*
 * Decides whether a pet's proactive message is due, fetches it from the feature service and stores
 * it as a notification. generateIfDue reads the memory state, up to 200 recent chat messages and
 * recent experiences from the repository, builds a context, calls the API, sanitizes the reply and
 * saves it. Each early exit returns false.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.background.TemporalTestConfig
import com.galreno.app.core.database.LocalPetMemoryState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.MemoryContextDto
import com.galreno.app.core.network.ProactiveRequestDto
import com.galreno.app.core.network.toFeaturePetDto
import java.time.Instant
import java.time.ZoneId
import java.util.UUID

class DailyProactiveCoordinator(
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val api: AndroidFeatureService,
) {
    /**
     * Returns false when no context is due, the call fails or the sanitized reply is blank;
     * otherwise it returns the repository's save result.
     */
    suspend fun generateIfDue(
        pet: PetDashboardState,
        nowEpochMillis: Long = TemporalTestConfig.nowEpochMillis(),
    ): Boolean {
        val memory: LocalPetMemoryState = repository.memoryState(ownerId, pet.petId)
        val recentMessages = repository.recentChatMessages(ownerId, pet.petId, 200)
        val recentExperiences = repository.recentCharacterExperiences(ownerId, pet.petId)
        // A null context means nothing is due under the cooldown and daily-limit settings, so no
        // request is sent.
        val context: MemoryContextDto = buildDailyProactiveContext(
            memory = memory,
            recentMessages = recentMessages,
            nowEpochMillis = nowEpochMillis,
            recentExperiences = recentExperiences,
            proactiveCooldownMillis = TemporalTestConfig.proactiveCooldownMillis,
            dailyLimitEnabled = TemporalTestConfig.proactiveDailyLimitEnabled,
        ) ?: return false

        val result = api.proactive(
            ProactiveRequestDto(
                requestId = UUID.randomUUID().toString(),
                pet = pet.toFeaturePetDto(),
                context = context,
                sentAt = Instant.ofEpochMilli(nowEpochMillis).toString(),
                timezone = ZoneId.systemDefault().id,
            ),
        )
        val reply = when (result) {
            is FeatureApiResult.Success -> result.value.reply
            is FeatureApiResult.Failure -> return false
        }
        // Cleans the reply against the same memory snapshot and timestamp that were used to build
        // the context.
        val safeReply = sanitizeProactiveReply(reply, memory, nowEpochMillis)
        if (safeReply.isBlank()) return false
        return repository.saveProactiveNotification(
            ownerId = ownerId,
            petId = pet.petId,
            reply = safeReply,
            memoryIds = context.proactiveCandidate?.memoryIds?.toSet().orEmpty(),
            createdAtEpochMillis = nowEpochMillis,
        )
    }
}
