package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.LocalCharacterExperience
import com.galreno.app.core.database.LocalChatMessage
import com.galreno.app.core.database.LocalPetMemoryState
import com.galreno.app.core.database.LocalUserMemory
import com.galreno.app.core.network.ChatHistoryItemDto
import com.galreno.app.core.network.ChatMemoryEpisodeDto
import com.galreno.app.core.network.MemoryContextDto
import com.galreno.app.core.network.MemoryContextItemDto
import com.galreno.app.core.network.ProactiveCandidateDto
import java.time.Instant
import kotlin.math.abs

/**
 * At most this many memories, and of experiences, go into one context.
 */
private const val MaxContextMemories = 8
private const val MaxContextExperiences = 3

/**
 * Earlier chat turns more than 30 minutes apart belong to separate episodes; at most 3 are sent.
 */
private const val EpisodeGapMillis = 30 * 60_000L
private const val MaxContextEpisodes = 3

/**
 * The last 12 messages already travel as chat history, so episodes come from older ones only.
 */
internal const val HistoryWindow = 12

internal const val DayMillis = 24 * 60 * 60_000L

/**
 * The memory context of one chat message: the memories that share words with it (then the most
 * important ones, and any due within a day), older chat episodes that share words with it, and the
 * pet's latest experiences.
 */
fun buildChatMemoryContext(
    stored: LocalPetMemoryState,
    history: List<LocalChatMessage>,
    message: String,
    nowEpochMillis: Long,
    characterExperiences: List<LocalCharacterExperience>,
): MemoryContextDto {
    val words = contentWords(message)
    val memories = stored.memories
        .sortedWith(
            compareByDescending<LocalUserMemory> { contentWords(it.text).intersect(words).size }
                .thenByDescending { it.isDueAround(nowEpochMillis) }
                .thenByDescending { it.importance },
        )
        .take(MaxContextMemories)
    val episodes = chatEpisodes(history.dropLast(HistoryWindow))
        .map { episode -> episode to episode.sumOf { contentWords(it.text).intersect(words).size } }
        .filter { (_, overlap) -> overlap > 0 }
        .sortedByDescending { (_, overlap) -> overlap }
        .take(MaxContextEpisodes)
        .map { (episode, _) -> ChatMemoryEpisodeDto(episode.first().messageId, episode.map { it.toHistoryItem() }) }
    return MemoryContextDto(
        summary = stored.summary,
        userProfile = stored.userProfile,
        relevantMemories = memories.map { it.toContextItem() } + experienceItems(characterExperiences),
        episodes = episodes,
    )
}

/**
 * The memory context of an unprompted line: memories due within a day first, then the important
 * ones least recently mentioned, and the pet's latest experiences.
 */
fun buildAmbientMemoryContext(
    state: LocalPetMemoryState,
    now: Long,
    experiences: List<LocalCharacterExperience>,
): MemoryContextDto = MemoryContextDto(
    summary = state.summary,
    userProfile = state.userProfile,
    relevantMemories = rankedForMention(state.memories, now).take(MaxContextMemories).map { it.toContextItem() } +
        experienceItems(experiences),
)

/**
 * The context of the day's proactive message, or null when none is due: within the cooldown of
 * the last proactive message or of the owner's last chat message, or, with the daily limit on,
 * when one was already sent within the last 24 hours. The candidate is the memory most worth
 * bringing up (due ones first); without memories there is no candidate.
 */
fun buildDailyProactiveContext(
    memory: LocalPetMemoryState,
    recentMessages: List<LocalChatMessage>,
    nowEpochMillis: Long,
    recentExperiences: List<LocalCharacterExperience>,
    proactiveCooldownMillis: Long,
    dailyLimitEnabled: Boolean,
): MemoryContextDto? {
    val lastProactive = memory.lastProactiveAtEpochMillis
    if (lastProactive != null && nowEpochMillis - lastProactive < proactiveCooldownMillis) return null
    if (dailyLimitEnabled && lastProactive != null && nowEpochMillis - lastProactive < DayMillis) return null
    val lastUserMessage = recentMessages.lastOrNull { it.role == "user" }?.createdAtEpochMillis
    if (lastUserMessage != null && nowEpochMillis - lastUserMessage < proactiveCooldownMillis) return null
    val ranked = rankedForMention(memory.memories, nowEpochMillis).take(MaxContextMemories)
    val candidate = ranked.firstOrNull()?.let { first ->
        ProactiveCandidateDto(
            memoryIds = listOf(first.memoryId),
            reason = if (first.isDueAround(nowEpochMillis)) "due" else "memory",
        )
    }
    return MemoryContextDto(
        summary = memory.summary,
        userProfile = memory.userProfile,
        relevantMemories = ranked.map { it.toContextItem() } + experienceItems(recentExperiences),
        proactiveCandidate = candidate,
    )
}

private fun rankedForMention(memories: List<LocalUserMemory>, now: Long): List<LocalUserMemory> =
    memories.sortedWith(
        compareByDescending<LocalUserMemory> { it.isDueAround(now) }
            .thenByDescending { it.importance }
            .thenBy { it.lastMentionedAtEpochMillis ?: 0L },
    )

private fun LocalUserMemory.isDueAround(now: Long): Boolean =
    dueAtEpochMillis?.let { abs(it - now) <= DayMillis } ?: false

private fun chatEpisodes(messages: List<LocalChatMessage>): List<List<LocalChatMessage>> {
    val episodes = mutableListOf<MutableList<LocalChatMessage>>()
    messages.forEach { message ->
        val last = episodes.lastOrNull()
        if (last != null && message.createdAtEpochMillis - last.last().createdAtEpochMillis <= EpisodeGapMillis) {
            last += message
        } else {
            episodes += mutableListOf(message)
        }
    }
    return episodes
}

private fun experienceItems(experiences: List<LocalCharacterExperience>): List<MemoryContextItemDto> =
    experiences.sortedByDescending { it.occurredAtEpochMillis }.take(MaxContextExperiences).map {
        MemoryContextItemDto(
            id = it.id,
            kind = it.kind,
            text = "${it.title}: ${it.text}",
            memoryClass = "experience",
            occurredAt = iso(it.occurredAtEpochMillis),
        )
    }

private fun LocalUserMemory.toContextItem(): MemoryContextItemDto = MemoryContextItemDto(
    id = memoryId,
    kind = kind,
    text = text,
    memoryClass = memoryClass,
    recordedAt = iso(recordedAtEpochMillis),
    occurredAt = occurredAtEpochMillis?.let(::iso),
    lastMentionedAt = lastMentionedAtEpochMillis?.let(::iso),
    dueAt = dueAtEpochMillis?.let(::iso),
)

private fun LocalChatMessage.toHistoryItem(): ChatHistoryItemDto =
    ChatHistoryItemDto(role, text, iso(createdAtEpochMillis))

private fun iso(epochMillis: Long): String = Instant.ofEpochMilli(epochMillis).toString()

/**
 * Lower-cased words of three or more letters; shorter ones are mostly particles.
 */
private fun contentWords(text: String): Set<String> =
    text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 3 }.toSet()
