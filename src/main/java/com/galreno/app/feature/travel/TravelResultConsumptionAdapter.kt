package com.galreno.app.feature.travel

interface TravelResultConsumptionAdapter {
    /**
     * True once the result is stored as seen; false leaves it to be consumed again.
     */
    suspend fun consume(result: InteractiveTravelStoryResult): Boolean
}
