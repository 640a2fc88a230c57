/*
 * Hands playSequence the reveal duration truncated to whole milliseconds; with null audio nothing
 * plays.
 */
package com.galreno.app.feature.dashboard

internal suspend fun playCharacterDialogueSpeech(
    speechAudio: DashboardSpeechAudio?,
    revealDurationMillis: Float,
) {
    speechAudio?.playSequence(revealDurationMillis.toLong())
}
