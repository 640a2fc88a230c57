package com.galreno.app.feature.dashboard

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import java.util.concurrent.ConcurrentHashMap

/**
 * Short dashboard samples loaded into one SoundPool; a sample plays only once it has loaded.
 */
internal class DashboardSoundBank(context: Context, resources: List<Int>) {
    private val sounds: SoundPool = SoundPool.Builder()
        .setMaxStreams(2)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )
        .build()
    private val loaded = ConcurrentHashMap.newKeySet<Int>()
    private val sampleIds: List<Int>

    init {
        sounds.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0) loaded += sampleId
        }
        sampleIds = resources.map { sounds.load(context, it, 1) }
    }

    val size: Int get() = sampleIds.size

    /**
     * Plays the sample at index, wrapping around; a sample still loading is skipped.
     */
    fun play(index: Int) {
        val sampleId = sampleIds[Math.floorMod(index, sampleIds.size)]
        if (sampleId in loaded) sounds.play(sampleId, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        sounds.release()
    }
}
