package com.galreno.app.feature.create

/**
 * The Create screen's state: the answers given so far, in CreationQuestions order, and the
 * generation. The first answer is the description the generation is submitted with.
 */
data class CreatePetState(
    val petId: String,
    val requestKey: String,
    val answers: List<String> = emptyList(),
    val generation: GenerationStatus = GenerationStatus.Idle,
) {
    /** The next question to show, or null once every question is answered. */
    val currentQuestion: CreationQuestion?
        get() = CreationQuestions.getOrNull(answers.size)

    /** The submitted generation, or null before the description is given. */
    val submitted: PendingPetGeneration?
        get() = when (val status = generation) {
            GenerationStatus.Idle -> null
            is GenerationStatus.Running -> status.generation
            is GenerationStatus.Ready -> status.generation
            is GenerationStatus.Failed -> status.generation
        }

    fun pendingRevision(): CreatePendingRevision = CreatePendingRevision(
        requestKey = requestKey,
        backendJobId = submitted?.backendJobId,
        answers = answers,
        failed = generation is GenerationStatus.Failed,
    )
}
