/*
 * Plays a short button sound through a two-stream SoundPool, loading the sample once at
 * construction. A play requested before loading finishes is remembered in a flag, and the
 * load-complete listener fires it. Call release last, because the pool cannot play afterwards.
 */
package com.galreno.app.feature.create

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.galreno.app.R

internal class CreationAudioFeedback(context: Context) {
  private val sounds: SoundPool
  private val buttonSound: Int
  @Volatile private var loadedButtonSound = 0
  // Set when a play is requested before the sample has finished loading.
  @Volatile private var pendingButtonPlay = false

  init {
    sounds =
        SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()
    // The listener is registered before load starts, so completion cannot be missed; status 0
    // means success.
    sounds.setOnLoadCompleteListener { _, sampleId, status ->
      if (status == 0 && sampleId == buttonSound) {
        loadedButtonSound = sampleId
        if (pendingButtonPlay) {
          pendingButtonPlay = false
          playLoadedButtonSound()
        }
      }
    }
    buttonSound = sounds.load(context, R.raw.creation_button_plop, 1)
  }

  fun playButtonSound() {
    // loadedButtonSound stays 0 until the listener records a successful load of this sample.
    if (loadedButtonSound == buttonSound) {
      playLoadedButtonSound()
    } else {
      pendingButtonPlay = true
    }
  }

  private fun playLoadedButtonSound() {
    sounds.play(buttonSound, 1f, 1f, 1, 0, 1f)
  }

  fun release() {
    sounds.release()
  }
}
