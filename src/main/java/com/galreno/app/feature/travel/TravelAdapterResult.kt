/*
 * Either a value, or a bare Failure that carries no cause.
 */
package com.galreno.app.feature.travel

sealed interface TravelAdapterResult<out T> {
    data class Success<T>(val value: T) : TravelAdapterResult<T>
    data object Failure : TravelAdapterResult<Nothing>
}
