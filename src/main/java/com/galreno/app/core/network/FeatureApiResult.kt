/*
 * Holds either a success value or a FeatureFailure; Failure is typed Nothing, so covariance lets
 * it stand for any T.
 */
package com.galreno.app.core.network

sealed interface FeatureApiResult<out T> {
    data class Success<T>(
        val value: T,
    ) : FeatureApiResult<T>

    data class Failure(
        val failure: FeatureFailure,
    ) : FeatureApiResult<Nothing>
}
