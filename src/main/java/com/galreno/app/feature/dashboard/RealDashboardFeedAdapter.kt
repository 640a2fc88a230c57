package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.FirstSessionMutationResult
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.database.applyFirstSessionFood
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.feature.create.FeatureAdapterException

/**
 * Feeds the stored pet. During the first session's food steps the repository's first-food rule
 * applies (it also moves the session on); otherwise berries add 25 hunger and leaves 25 energy,
 * capped at 100, and the pet is saved through save.
 */
class RealDashboardFeedAdapter(
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val save: suspend (PetDashboardState) -> Boolean,
) : DashboardFeedAdapter {
    override suspend fun reply(request: PendingFeedRequest, pet: PetDashboardState): String {
        val now = System.currentTimeMillis()
        val fed = when (val result = repository.applyFirstSessionFood(ownerId, pet.petId, request.requestKey, request.food.key, now)) {
            is FirstSessionMutationResult.Applied -> result.pet
            is FirstSessionMutationResult.AlreadyApplied -> result.pet
            FirstSessionMutationResult.WrongStage, FirstSessionMutationResult.Missing -> pet.fedWith(request.food).also {
                if (!save(it)) throw FeatureAdapterException(FeatureFailure(FeatureFailureKind.Storage))
            }
        }
        return feedReply(request.food, before = pet, after = fed)
    }
}

internal fun PetDashboardState.fedWith(food: DashboardFood): PetDashboardState = when (food) {
    DashboardFood.BerryBowl -> copy(hunger = (hunger + 25).coerceAtMost(100))
    DashboardFood.LeafCrunch -> copy(energy = (energy + 25).coerceAtMost(100))
}

/**
 * The pet's words after eating: pleased when the food helped, full when it changed nothing.
 */
private fun feedReply(food: DashboardFood, before: PetDashboardState, after: PetDashboardState): String = when (food) {
    DashboardFood.BerryBowl -> if (after.hunger > before.hunger) "Ням-ням! Спасибо за ягоды!" else "Я уже сыт, спасибо!"
    DashboardFood.LeafCrunch -> if (after.energy > before.energy) "Мне легче, но это ужасная гадость!!" else "Фу, листья! Я и так бодрый."
}
