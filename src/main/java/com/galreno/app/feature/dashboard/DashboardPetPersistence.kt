/*
 * Save limits for the pet: two attempts in total, with a 750 ms pause between them.
 */
package com.galreno.app.feature.dashboard

internal const val DashboardSaveMaxAttempts = 2

internal const val DashboardSaveRetryDelayMillis = 750L
