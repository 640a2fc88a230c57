package com.galreno.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galreno.app.MainActivity.Companion.routeLocalSession
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.debugmenu.setDebugDeadPetId

internal suspend fun MainActivity.reviveLocalPet(
    pet: PetDashboardState,
    lifecycle: AccountPetLifecycle,
    session: Session,
    activePet: MutableState<PetDashboardState?>,
    activity: MainActivity,
    debugDeadRevision: MutableIntState,
    inMemorySession: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle,
    petRepository: PetLocalRepository,
    activeStartup: MutableState<AccountStartupDestination?>,
    activeStory: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    routeState: MutableState<AppRoute?>,
    pendingStoryDeepLinkState: MutableState<String?>,
    pendingTravelDeepLinkState: MutableState<String?>,
    focusedTravelRequestKeyState: MutableState<String?>,
) {
    // Revival puts the pet back in the "idle" gacha phase and sets overall, health and mood to 80
    // each. The pet is stored by its stats, from which those percents follow, so hunger, happiness
    // and energy go to 80 as well; every other field is copied from pet unchanged.
    val revivedPet = pet.copy(
        hunger = 80,
        happiness = 80,
        energy = 80,
        gachaPhase = "idle",
        overallStatusPercent = 80,
        healthPercent = 80,
        moodPercent = 80,
    )
    // The state, the debug dead flag and routing change only when the save returns true; if it
    // returns false, nothing here changes.
    if (lifecycle.save(session.accountId, revivedPet)) {
        activePet.value = revivedPet
        setDebugDeadPetId(activity.applicationContext, null)
        // Incrementing the revision, for example from 3 to 4, makes Compose readers of it
        // recompose even though no other value they read changed.
        debugDeadRevision.intValue += 1
        // Routing runs only after activePet already holds the revived pet, and the same session is
        // passed in.
        routeLocalSession(
            inMemorySession = inMemorySession,
            authHeaderProvider = authHeaderProvider,
            petLifecycle = petLifecycle,
            activity = activity,
            petRepository = petRepository,
            activePet = activePet,
            activeStartup = activeStartup,
            activeStory = activeStory,
            isExplicitDebugRoute = isExplicitDebugRoute,
            route = routeState,
            pendingStoryDeepLink = pendingStoryDeepLinkState,
            pendingTravelDeepLink = pendingTravelDeepLinkState,
            focusedTravelRequestKey = focusedTravelRequestKeyState,
            session = session,
        )
    }
}
