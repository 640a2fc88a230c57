/*
 * Stages of the background playback; the listener acts only on Transition.
 */
package com.galreno.app.feature.create

enum class CreationBackgroundPhase {
  Initial,
  Transition,
  Formed,
}
