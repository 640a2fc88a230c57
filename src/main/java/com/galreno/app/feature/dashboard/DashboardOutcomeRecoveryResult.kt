/*
 * Reports how a dashboard outcome recovery ended: a changed pet to use, no change, a conflict or a
 * storage failure. Only Changed carries a pet.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

internal sealed interface DashboardOutcomeRecoveryResult {
    data class Changed(val pet: PetDashboardState) : DashboardOutcomeRecoveryResult
    data object Unchanged : DashboardOutcomeRecoveryResult
    data object Conflict : DashboardOutcomeRecoveryResult
    data object StorageFailure : DashboardOutcomeRecoveryResult
}
