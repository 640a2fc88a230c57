package com.galreno.app.feature.dashboard

import android.content.Context
import com.galreno.app.R

/**
 * The three bite sounds of a feed; audioIndex picks one.
 */
class DashboardFeedAudio(context: Context) {
    private val bites = DashboardSoundBank(
        context,
        listOf(R.raw.feed_bite_1, R.raw.feed_bite_2, R.raw.feed_bite_3),
    )

    fun playBite(audioIndex: Int) = bites.play(audioIndex)

    fun release() = bites.release()
}
