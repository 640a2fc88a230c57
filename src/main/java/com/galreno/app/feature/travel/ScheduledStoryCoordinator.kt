package com.galreno.app.feature.travel

import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind

/**
 * These helpers take no input. Each call returns a new Failure whose kind is fixed by the helper.
 */
private fun protocolDueFailure(): ScheduledStoryDueResult.Failure =
    ScheduledStoryDueResult.Failure(
        FeatureFailure(FeatureFailureKind.Protocol),
    )

private fun protocolChoiceFailure(): ScheduledStoryChoiceResult.Failure =
    ScheduledStoryChoiceResult.Failure(
        FeatureFailure(FeatureFailureKind.Conflict),
    )

private fun preparationProtocolFailure(): ScheduledStoryChoicePreparationResult.Failure =
    ScheduledStoryChoicePreparationResult.Failure(
        FeatureFailure(FeatureFailureKind.Conflict),
    )
