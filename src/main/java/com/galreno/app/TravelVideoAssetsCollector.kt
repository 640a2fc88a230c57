/*
 * Forwards each emitted list of travel video assets into a Compose state.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.LocalTravelVideoAsset

import kotlinx.coroutines.flow.FlowCollector

internal class TravelVideoAssetsCollector(
    private val travelVideoAssets: MutableState<List<LocalTravelVideoAsset>>,
) : FlowCollector<List<LocalTravelVideoAsset>> {
    override suspend fun emit(value: List<LocalTravelVideoAsset>) {
        // The new list overwrites the old one, so an empty emission clears the state and order
        // stays as delivered.
        travelVideoAssets.value = value
    }
}
