package com.galreno.app.feature.dashboard

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

/**
 * Hearts are spawned at most once per this many milliseconds, however fast the taps come.
 */
internal const val PetTapParticleIntervalMillis = 250L

/**
 * How long a reaction and its hearts stay on screen.
 */
internal const val PetTapReactionMillis = 900L

/**
 * Starts one tap's feedback: a new reaction with the next id, hearts at the tap (unless reduced
 * motion is on or hearts were spawned too recently), and onPetTapFeedback for sound and saving.
 */
internal fun triggerPetTap(
    density: Density,
    reducedMotion: Boolean,
    onPetTapFeedback: () -> Unit,
    nextPetTapReactionId: MutableIntState,
    petTapReaction: MutableState<PetTapReaction?>,
    lastPetTapParticleAt: MutableState<Long>,
    petTapHeartBursts: MutableState<List<PetTapHeartBurst>>,
    tapOffset: Offset,
) {
    val now = SystemClock.uptimeMillis()
    val id = nextPetTapReactionId.intValue
    nextPetTapReactionId.intValue = id + 1
    petTapReaction.value = PetTapReaction(id, now)
    // Old bursts are dropped on every tap, so the list never outgrows the visible hearts.
    val live = petTapHeartBursts.value.filter { now - it.startedAtMillis < PetTapReactionMillis }
    petTapHeartBursts.value = if (!reducedMotion && now - lastPetTapParticleAt.value >= PetTapParticleIntervalMillis) {
        lastPetTapParticleAt.value = now
        live + with(density) { PetTapHeartBurst(id, tapOffset.x.toDp().value, tapOffset.y.toDp().value, now) }
    } else {
        live
    }
    onPetTapFeedback()
}
