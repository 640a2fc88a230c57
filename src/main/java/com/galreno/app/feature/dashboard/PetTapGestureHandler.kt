/*
 * Adapts pet tap detection to a pointer input handler: each tap that detectPetTapGestures reports
 * is passed, with its offset, to triggerPetTap together with the density, motion flag, feedback
 * callback and state holders given to the constructor. The state holders are shared with the
 * caller, not copied, so both sides work on the same reaction id, reaction, particle time and
 * heart bursts.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

internal class PetTapGestureHandler(
    private val density: Density,
    private val reducedMotion: Boolean,
    private val onPetTapFeedback: () -> Unit,
    private val nextPetTapReactionId: MutableIntState,
    private val petTapReaction: MutableState<PetTapReaction?>,
    private val lastPetTapParticleAt: MutableState<Long>,
    private val petTapHeartBursts: MutableState<List<PetTapHeartBurst>>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectPetTapGestures { tapOffset ->
            triggerPetTap(
                density = this@PetTapGestureHandler.density,
                reducedMotion = reducedMotion,
                onPetTapFeedback = onPetTapFeedback,
                nextPetTapReactionId = nextPetTapReactionId,
                petTapReaction = petTapReaction,
                lastPetTapParticleAt = lastPetTapParticleAt,
                petTapHeartBursts = petTapHeartBursts,
                tapOffset = tapOffset,
            )
        }
    }
}
