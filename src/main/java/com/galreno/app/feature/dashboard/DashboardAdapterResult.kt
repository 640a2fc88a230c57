/*
 * Success carries a value; the covariant Failure singleton fits any result type.
 */
package com.galreno.app.feature.dashboard

sealed interface DashboardAdapterResult<out T> {
    data class Success<T>(val value: T) : DashboardAdapterResult<T>
    data object Failure : DashboardAdapterResult<Nothing>
}
