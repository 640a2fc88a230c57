package com.galreno.app

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.feature.dashboard.DashboardOutcomeRecoveryResult
import java.util.concurrent.CancellationException

/**
 * Compares the stored snapshot of the shown pet with the pet on screen, so an outcome that a
 * background sync applied meanwhile (a new outfit, a finished travel) reaches the dashboard: a
 * different stored pet is Changed, a missing one is a Conflict and a failed read a StorageFailure.
 * The four screen-only fields, which have no stored column, are left out of the comparison.
 */
internal suspend fun dashboardOutcomeRecovery(
    repository: PetLocalRepository,
    session: Session,
    pet: PetDashboardState,
): DashboardOutcomeRecoveryResult {
    val stored = try {
        repository.getPetSnapshot(session.accountId, pet.petId)?.pet
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        return DashboardOutcomeRecoveryResult.StorageFailure
    }
    val shown = stored?.let {
        pet.copy(
            gachaPhase = it.gachaPhase,
            overallStatusPercent = it.overallStatusPercent,
            healthPercent = it.healthPercent,
            moodPercent = it.moodPercent,
        )
    }
    return when {
        stored == null -> DashboardOutcomeRecoveryResult.Conflict
        stored != shown -> DashboardOutcomeRecoveryResult.Changed(stored)
        else -> DashboardOutcomeRecoveryResult.Unchanged
    }
}
