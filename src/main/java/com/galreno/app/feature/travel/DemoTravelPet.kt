package com.galreno.app.feature.travel

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.debug.debugTestPetFixture

/**
 * The pet the travel fixtures show: the debug test pet.
 */
internal val DemoTravelPet: PetDashboardState = debugTestPetFixture()
