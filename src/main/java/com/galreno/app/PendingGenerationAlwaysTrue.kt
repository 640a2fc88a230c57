/*
 * Accepts any pending generation, ignores it, and always returns true.
 */
package com.galreno.app

import com.galreno.app.feature.create.PendingPetGeneration

internal suspend fun pendingGenerationAlwaysTrue(generation: PendingPetGeneration): Boolean = true
