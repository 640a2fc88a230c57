package com.galreno.app.feature.travel

import java.util.concurrent.CancellationException

/**
 * Runs one adapter call; any exception but cancellation becomes Failure, so every helper can end
 * its request with exactly one reducer event.
 */
internal suspend fun <T> executeTravelAdapter(block: suspend () -> T): TravelAdapterResult<T> =
    try {
        TravelAdapterResult.Success(block())
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (exception: Exception) {
        TravelAdapterResult.Failure
    }
