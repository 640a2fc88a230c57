/*
 * Declares the backend feature calls the app makes: chat, ambient replies, memory extraction and
 * consolidation, generation jobs, proactive messages and scheduled stories. Each network call
 * suspends and returns a FeatureApiResult wrapping a response DTO. Generation jobs come as submit
 * and poll pairs, where polling takes the job id as a String. Three plain functions turn DTOs and
 * URL strings into app values without suspending.
 */
package com.galreno.app.core.network

import com.galreno.app.core.model.PetGeneratedMedia
import com.galreno.app.core.model.ScheduledStory

interface AndroidFeatureService {
    suspend fun chat(request: ChatRequestDto): FeatureApiResult<ChatResponseDto>
    /**
     * Returns the same ChatResponseDto type as chat, so callers can handle both replies alike.
     */
    suspend fun ambient(request: AmbientRequestDto): FeatureApiResult<ChatResponseDto>
    suspend fun extractMemory(request: MemoryExtractionRequestDto): FeatureApiResult<MemoryExtractionResponseDto>
    suspend fun consolidateMemory(request: MemoryConsolidationRequestDto): FeatureApiResult<MemoryConsolidationResponseDto>
    suspend fun submitCreate(request: CreateJobRequestDto): FeatureApiResult<GenerationEnvelopeDto>
    suspend fun pollCreate(jobId: String): FeatureApiResult<GenerationEnvelopeDto>
    suspend fun submitOutfit(request: OutfitJobRequestDto): FeatureApiResult<GenerationEnvelopeDto>
    suspend fun simplifyOutfit(request: OutfitSimplifyRequestDto): FeatureApiResult<OutfitSimplifyResponseDto>
    suspend fun pollOutfit(jobId: String): FeatureApiResult<GenerationEnvelopeDto>
    suspend fun submitTravel(request: TravelVideoRequestDto): FeatureApiResult<TravelVideoDto>
    suspend fun pollTravel(jobId: String): FeatureApiResult<TravelVideoDto>
    suspend fun proactive(request: ProactiveRequestDto): FeatureApiResult<ProactiveResponseDto>
    suspend fun dueStory(request: DueStoryRequestDto): FeatureApiResult<DueStoryResponseDto>
    suspend fun chooseStory(storyId: String, request: ScheduledStoryChoiceRequestDto): FeatureApiResult<ScheduledStoryDto>
    fun resolveMediaUrl(value: String): String
    fun media(dto: GenerationAssetDto): PetGeneratedMedia
    fun story(dto: ScheduledStoryDto): ScheduledStory
}
