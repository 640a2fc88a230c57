package com.galreno.app.feature.travel

import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.DueStoryRequestDto
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.core.network.ScheduledStoryChoiceRequestDto
import com.galreno.app.core.network.toFeaturePetDto
import java.util.UUID

/**
 * These helpers take no input. Each call returns a new Failure whose kind is fixed by the helper.
 */
private fun protocolDueFailure(): ScheduledStoryDueResult.Failure =
    ScheduledStoryDueResult.Failure(
        FeatureFailure(FeatureFailureKind.Protocol),
    )

private fun protocolChoiceFailure(): ScheduledStoryChoiceResult.Failure =
    ScheduledStoryChoiceResult.Failure(
        FeatureFailure(FeatureFailureKind.Protocol),
    )

private fun preparationProtocolFailure(): ScheduledStoryChoicePreparationResult.Failure =
    ScheduledStoryChoicePreparationResult.Failure(
        FeatureFailure(FeatureFailureKind.Protocol),
    )

/**
 * Fetches the backend's due story for the active pet and stores it, and sends a stored story's
 * choice, keeping the pending choice and then the result in the same row.
 */
internal class ScheduledStoryCoordinator(
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val featureService: AndroidFeatureService,
) {
    suspend fun checkDue(pet: PetDashboardState): ScheduledStoryDueResult {
        val response = when (val result = featureService.dueStory(DueStoryRequestDto(pet.toFeaturePetDto()))) {
            is FeatureApiResult.Failure -> return ScheduledStoryDueResult.Failure(result.failure)
            is FeatureApiResult.Success -> result.value
        }
        val dto = response.story
            ?: return if (response.pending) ScheduledStoryDueResult.Pending else ScheduledStoryDueResult.NotDue
        // A story for another pet, or without the four choices a stored story has, is refused.
        if (dto.petId != pet.petId || dto.choices.size != 4) return protocolDueFailure()
        val story = featureService.story(dto)
        // An already stored story keeps its choice and result.
        repository.saveScheduledStory(LocalScheduledStory(ownerId, story))
        return ScheduledStoryDueResult.Saved(story)
    }

    suspend fun choose(story: LocalScheduledStory, choice: String): ScheduledStoryChoiceResult {
        val prepared = when (val preparation = prepareChoice(story, choice)) {
            is ScheduledStoryChoicePreparationResult.Prepared -> preparation
            is ScheduledStoryChoicePreparationResult.Failure ->
                return ScheduledStoryChoiceResult.Failure(preparation.failure)
        }
        val pending = story.copy(choiceRequestKey = prepared.requestKey, pendingChoice = prepared.choice)
        val request = ScheduledStoryChoiceRequestDto(prepared.requestKey, prepared.choice)
        val dto = when (val result = featureService.chooseStory(story.story.storyId, request)) {
            is FeatureApiResult.Failure -> return ScheduledStoryChoiceResult.Failure(result.failure)
            is FeatureApiResult.Success -> result.value
        }
        // The answer must be this story's, for this choice, and carry a result text.
        val resultText = dto.resultText
        if (dto.storyId != story.story.storyId || dto.selectedChoice != prepared.choice || resultText == null) {
            return protocolChoiceFailure()
        }
        val answered = pending.copy(
            pendingChoice = null,
            selectedChoice = dto.selectedChoice,
            resultText = resultText,
            resultReaction = dto.resultReaction,
            resultConsequence = dto.resultConsequence,
            resultExperienceGained = dto.resultExperienceGained,
            resultImageUrl = dto.resultImageUrl?.let(featureService::resolveMediaUrl),
            resultVideoUrl = dto.resultVideoUrl?.let(featureService::resolveMediaUrl),
        )
        repository.updateScheduledStory(answered)
        return ScheduledStoryChoiceResult.Chosen(answered)
    }

    /**
     * An answered story or a choice it does not offer is refused. Otherwise the pending choice is
     * stored first; repeating the pending choice reuses its request key, so the backend sees one
     * request.
     */
    private suspend fun prepareChoice(
        story: LocalScheduledStory,
        choice: String,
    ): ScheduledStoryChoicePreparationResult {
        if (story.selectedChoice != null || choice !in story.story.choices) return preparationProtocolFailure()
        val requestKey = story.choiceRequestKey?.takeIf { story.pendingChoice == choice }
            ?: "story-choice-${UUID.randomUUID()}"
        repository.updateScheduledStory(story.copy(choiceRequestKey = requestKey, pendingChoice = choice))
        return ScheduledStoryChoicePreparationResult.Prepared(requestKey, choice)
    }
}
