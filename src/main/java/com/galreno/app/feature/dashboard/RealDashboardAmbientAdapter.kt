/*
 * Produces an ambient dashboard reply for a pet. It reads recent chat history, memory state and
 * character experiences from the repository, sends them with the pet and the device clock and time
 * zone to the feature service, then sanitizes the answer. Service failures and replies left blank
 * become FeatureAdapterException. Memories from the context are marked as mentioned only after a
 * usable reply, so a failed call leaves them unmarked.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AmbientRequestDto
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.ChatHistoryItemDto
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.core.network.toFeaturePetDto
import com.galreno.app.feature.create.FeatureAdapterException
import java.time.Instant
import java.time.ZoneId

class RealDashboardAmbientAdapter(
  private val api: AndroidFeatureService,
  private val ownerId: String,
  private val repository: PetLocalRepository,
) : DashboardAmbientAdapter {
  override suspend fun reply(requestKey: String, pet: PetDashboardState): DashboardAmbientResult {
    // This one timestamp is reused for the memory context, client time, sanitizing and mention
    // marking, so all of them agree.
    val now = System.currentTimeMillis()
    val history = repository.recentChatMessages(ownerId, pet.petId, 12)
    val state = repository.memoryState(ownerId, pet.petId)
    val memoryContext = buildAmbientMemoryContext(
      state = state,
      now = now,
      experiences = repository.recentCharacterExperiences(ownerId, pet.petId),
    )
    // Skip blank replies and ones asking for the user's name.
    val recentAssistantReplies = listOf(pet.message)
      .filter { it.isNotBlank() && !it.contains("как тебя зовут", ignoreCase = true) }
    val request = AmbientRequestDto(
      request_key = requestKey,
      pet = pet.toFeaturePetDto(),
      chat_history = history.map {
        // Instant.toString gives ISO-8601 in UTC, so 0 ms becomes 1970-01-01T00:00:00Z.
        ChatHistoryItemDto(it.role, it.text, Instant.ofEpochMilli(it.createdAtEpochMillis).toString())
      },
      recent_assistant_replies = recentAssistantReplies,
      memory_context = memoryContext,
      client_time_iso = Instant.ofEpochMilli(now).toString(),
      client_timezone = ZoneId.systemDefault().id,
    )
    val response = when (val result = api.ambient(request)) {
      is FeatureApiResult.Success -> result.value.reply
      is FeatureApiResult.Failure -> throw FeatureAdapterException(result.failure)
    }
    val safeReply = sanitizeProactiveReply(response, state, now)
    // A reply that sanitizing leaves blank counts as a protocol failure rather than an empty
    // message.
    if (safeReply.isBlank()) {
      throw FeatureAdapterException(FeatureFailure(FeatureFailureKind.Protocol))
    }
    // Collecting into a set drops duplicate ids; these are exactly the memories that went out in
    // the request.
    val memoryIds = memoryContext.relevantMemories.mapTo(mutableSetOf()) { it.id }
    repository.markMemoriesMentioned(ownerId, pet.petId, memoryIds, now)
    return DashboardAmbientResult(
      text = safeReply,
      updatedPet = pet.copy(message = safeReply),
    )
  }
}
