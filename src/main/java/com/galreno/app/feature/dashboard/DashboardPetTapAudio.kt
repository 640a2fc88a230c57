/*
 * Plays the single pet-tap sound and releases it.
 */
package com.galreno.app.feature.dashboard

import android.content.Context
import com.galreno.app.R

class DashboardPetTapAudio(context: Context) {
    private val tap = DashboardSoundBank(context, listOf(R.raw.pet_tap))

    fun play() = tap.play(0)

    fun release() = tap.release()
}
