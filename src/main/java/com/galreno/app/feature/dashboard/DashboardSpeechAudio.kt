package com.galreno.app.feature.dashboard

import android.content.Context
import com.galreno.app.R
import kotlinx.coroutines.delay

/**
 * Speech syllables played one after another while a reply's text is revealed.
 */
internal class DashboardSpeechAudio(context: Context) {
    private val syllables = DashboardSoundBank(
        context,
        listOf(R.raw.speech_1, R.raw.speech_2, R.raw.speech_3, R.raw.speech_4),
    )

    /**
     * One syllable every 180 ms for durationMillis; a duration under one step plays one syllable.
     */
    suspend fun playSequence(durationMillis: Long) {
        val steps = (durationMillis / SpeechStepMillis).coerceAtLeast(1)
        for (step in 0 until steps) {
            syllables.play(step.toInt())
            delay(SpeechStepMillis)
        }
    }

    fun release() = syllables.release()

    private companion object {
        const val SpeechStepMillis = 180L
    }
}
