/*
 * Answers one dashboard chat message and keeps it idempotent by its request key. The message is
 * first saved as a pending chat, and a reply already stored under that key is returned without
 * calling the backend. Otherwise deterministic memory edits are applied, memory context is built,
 * and the encoded payload is stored and read back before it goes to the API. The user message and
 * the reply are committed together through applyChatResponse. Memory extraction and possible
 * consolidation then run in postReplyScope, so the caller does not wait for them.
 */
package com.galreno.app.feature.dashboard

import android.util.Log
import com.galreno.app.core.database.LocalPendingChat
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.database.applyMemoryOperations
import com.galreno.app.core.database.forgetMemory
import com.galreno.app.core.database.rememberDeterministicFacts
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.ChatHistoryItemDto
import com.galreno.app.core.network.ChatRequestDto
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.core.network.MemoryConsolidationRequestDto
import com.galreno.app.core.network.MemoryExtractionRequestDto
import com.galreno.app.core.network.decodeChatRequest
import com.galreno.app.core.network.encodeChatRequest
import com.galreno.app.core.network.toFeaturePetDto
import com.galreno.app.feature.create.FeatureAdapterException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Every repository and API call is scoped to the single ownerId. Background memory work lives in
 * postReplyScope, so that scope's lifetime decides whether extraction and consolidation finish.
 */
class RealDashboardChatAdapter(
    private val api: AndroidFeatureService,
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val postReplyScope: CoroutineScope,
) : DashboardChatAdapter {
    override suspend fun reply(request: PendingChatRequest, pet: PetDashboardState): DashboardChatResult {
        val requestedAt = System.currentTimeMillis()
        val pending = LocalPendingChat(
            ownerId = ownerId,
            petId = pet.petId,
            requestKey = request.requestKey,
            message = request.message,
            createdAtEpochMillis = requestedAt,
        )
        // If savePendingChat returns false, the lazy-message lambda throws a Storage
        // FeatureAdapterException itself, so check never builds its own IllegalStateException.
        check(repository.savePendingChat(pending)) { throw FeatureAdapterException(FeatureFailure(FeatureFailureKind.Storage)) }
        // A responseText on the pending row means this request key was already answered. That text
        // is returned with the stored pet snapshot, and a missing snapshot is a Storage failure.
        repository.getPendingChat(ownerId, request.requestKey)?.responseText?.let { responseText ->
            return DashboardChatResult(responseText, requireNotNull(repository.getPetSnapshot(ownerId, pet.petId)?.pet) { throw FeatureAdapterException(FeatureFailure(FeatureFailureKind.Storage)) })
        }

        // Up to 200 messages feed the memory context. Only the last HistoryWindow of them go into
        // the chat payload, and the last 12 go into extraction.
        val history = repository.recentChatMessages(ownerId, pet.petId, 200)
        val complimentHistory = repository.complimentHistory(ownerId, pet.petId)
        // Forgetting and remembering run before memoryState is read below, so the context sent
        // with this request already reflects what this message asked to forget or state.
        val deterministicMemoryWork = extractDeterministicMemory(request.message, requestedAt)
        deterministicMemoryWork.forgetKey?.let { repository.forgetMemory(ownerId, pet.petId, normalizedKey = it) }
        deterministicMemoryWork.forgetText?.let { repository.forgetMemory(ownerId, pet.petId, text = it) }
        repository.rememberDeterministicFacts(ownerId, pet.petId, deterministicMemoryWork.facts, requestedAt)
        val memoryStateForChat = repository.memoryState(ownerId, pet.petId)
        val experiences = repository.recentCharacterExperiences(ownerId, pet.petId)

        // The memory context is built before the user message is stored.
        val memoryContext = buildChatMemoryContext(
            stored = memoryStateForChat,
            history = history,
            message = request.message,
            nowEpochMillis = requestedAt,
            characterExperiences = experiences,
        )
        // The user message takes requestedAt, which is earlier than the reply's timestamp. It is
        // not persisted here; it is written only inside applyChatResponse.
        val userMessage = newChatMessage("user", request.message, requestedAt)
        val payload = ChatRequestDto(
            requestKey = request.requestKey,
            message = request.message,
            pet = pet.toFeaturePetDto(),
            history = history.takeLast(HistoryWindow).map {
                ChatHistoryItemDto(it.role, it.text, Instant.ofEpochMilli(it.createdAtEpochMillis).toString())
            },
            complimentHistory = complimentHistory,
            memoryContext = memoryContext,
            localTimestamp = Instant.ofEpochMilli(requestedAt).toString(),
            localTimezone = ZoneId.systemDefault().id,
        )
        // The backend receives the copy decoded from storage, not the in-memory payload. A null
        // row, an undecodable payload, or a requestKey or message that differs all count as
        // Storage failures.
        val durablePayload = repository.storePendingChatPayload(ownerId, request.requestKey, encodeChatRequest(payload))
            ?.requestPayloadJson
            ?.let(::decodeChatRequest)
            ?.takeIf { it.requestKey == request.requestKey && it.message == request.message }
            ?: throw FeatureAdapterException(FeatureFailure(FeatureFailureKind.Storage))
        val response = when (val result = api.chat(durablePayload)) {
            is FeatureApiResult.Success -> result.value
            is FeatureApiResult.Failure -> {
                Log.e("GalrenoChat", "Backend chat request failed: ${result.failure}")
                // When the failure maps to a fallback reply, that reply is committed like a real
                // answer, with happiness delta 0 and no compliment key, and returned without
                // error.
                chatFallbackReplyOrNull(result.failure)?.let { fallback ->
                    val assistantMessage = newChatMessage("pet", fallback, System.currentTimeMillis())
                    val applied = repository.applyChatResponse(ownerId, pet.petId, request.requestKey, listOf(userMessage, assistantMessage), 0, null, System.currentTimeMillis())
                    return DashboardChatResult(fallback, applied)
                }
                // Without a fallback, the pending row survives only for failures that
                // keepsPendingChatForRetry accepts. Otherwise it is deleted so the same key starts
                // over, and the failure is rethrown either way.
                if (!keepsPendingChatForRetry(result.failure)) {
                    repository.deletePendingChat(ownerId, request.requestKey)
                }
                throw FeatureAdapterException(result.failure)
            }
        }
        // A blank reply counts as a Protocol failure. Its pending row is removed, so the user
        // message is never committed for it.
        val replyText = response.reply.takeIf { it.isNotBlank() }
            ?: run {
                repository.deletePendingChat(ownerId, request.requestKey)
                throw FeatureAdapterException(FeatureFailure(FeatureFailureKind.Protocol))
            }
        val assistantMessage = newChatMessage("pet", replyText, System.currentTimeMillis())
        val delta = response.happinessDelta

        val updatedPet = repository.applyChatResponse(
            ownerId = ownerId,
            petId = pet.petId,
            requestKey = request.requestKey,
            messages = listOf(userMessage, assistantMessage),
            happinessDelta = delta,
            complimentKey = response.complimentKey
                ?: request.message.takeIf { delta in setOf(30, 100) },
            updatedAtEpochMillis = System.currentTimeMillis(),
        )

        // Only memory IDs sent with this request are marked as mentioned; failures here are non-fatal.
        try {
            // The reply is already committed at this point, so ordinary exceptions are dropped.
            // CancellationException is rethrown so that coroutine cancellation still propagates.
            repository.markMemoriesMentioned(
                ownerId = ownerId,
                petId = pet.petId,
                memoryIds = memoryContext.relevantMemories.map { it.id }.toSet(),
                nowEpochMillis = System.currentTimeMillis(),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }

        // Extraction and consolidation run outside the reply path.
        postReplyScope.launch {
            // Each reply gets a fresh session ID, so two extraction requests never share one.
            val sessionId = UUID.randomUUID().toString()
            val extraction = api.extractMemory(
                MemoryExtractionRequestDto(
                    sessionId = sessionId,
                    userMessage = request.message,
                    petResponse = replyText,
                    pet = pet.toFeaturePetDto(),
                    recentEvents = history.takeLast(12).map {
                        ChatHistoryItemDto(it.role, it.text, Instant.ofEpochMilli(it.createdAtEpochMillis).toString())
                    },
                    memoryContext = memoryContext,
                    localTimestamp = Instant.now().toString(),
                    localTimezone = ZoneId.systemDefault().id,
                    existingBrief = existingMemoryBrief(memoryStateForChat),
                ),
            )
            // A failed extraction ends the job with no retry, and consolidation is skipped with
            // it.
            val extracted = extraction as? FeatureApiResult.Success
                ?: return@launch
            repository.applyMemoryOperations(ownerId, pet.petId, extracted.value.operations, System.currentTimeMillis())
            val current = repository.memoryState(ownerId, pet.petId)
            val pending = current.learnings.any { it.status == "pending" }
            // Consolidation needs at least one pending learning and either no earlier
            // consolidation or one at least DayMillis old. For example, a last consolidation at T
            // with the current time at T + DayMillis − 1 is skipped.
            if (pending && current.lastConsolidationAtEpochMillis.let { it == null || System.currentTimeMillis() - it >= DayMillis }) {
                val consolidation = api.consolidateMemory(
                    MemoryConsolidationRequestDto(
                        consolidationId = UUID.randomUUID().toString(),
                        learnings = pendingLearningPayloads(current),
                        existingMemories = existingMemoryPayloads(current),
                        summary = current.summary,
                        userProfile = current.userProfile,
                        localTimestamp = Instant.now().toString(),
                        localTimezone = ZoneId.systemDefault().id,
                    ),
                )
                if (consolidation is FeatureApiResult.Success) {
                    // Consolidation operations are applied only on success, and a failure leaves
                    // the learnings pending for a later reply.
                    repository.applyMemoryOperations(ownerId, pet.petId, consolidation.value.operations, System.currentTimeMillis(), recordConsolidation = true)
                }
            }
        }

        // The pet returned is the one from applyChatResponse, so it already includes this reply's
        // happiness delta.
        return DashboardChatResult(replyText, updatedPet)
    }
}
