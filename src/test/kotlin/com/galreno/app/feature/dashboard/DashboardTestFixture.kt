/*
 * Builds the shared starting point for the dashboard and travel tests. It resets the JVM-wide
 * StandInBackend, runs the app's own session bootstrap against it to get a guest account id, and
 * writes a fixed pet for that account. Every database access goes through withRepository, which
 * opens a fresh GalrenoDatabase for one blocking call and closes it afterwards. The property
 * initializers run top to bottom, so the backend is reset before accountId runs the bootstrap.
 */
package com.galreno.app.feature.dashboard

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galreno.app.BuildConfig
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.HttpGuestSessionExchange
import com.galreno.app.core.auth.HttpSessionRefreshExchange
import com.galreno.app.core.auth.LocalSessionBootstrapCoordinator
import com.galreno.app.core.auth.LocalSessionBootstrapOutcome
import com.galreno.app.core.auth.SessionBootstrapCoordinator
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.background.authenticatedBackground
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.PetGeneratedMedia
import com.galreno.app.core.network.AndroidFeatureApi
import com.galreno.stubs.StandInBackend
import kotlinx.coroutines.runBlocking

/**
 * The guest account the app's own bootstrap gets from the stand-in, with one stored pet and no
 * first session, as the app finds it on its next start.
 */
internal class DashboardTestFixture {
    val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The reset clears sessions and accounts, so the bootstrap below starts from an empty backend.
     */
    val backend: StandInBackend = StandInBackend.shared().also { it.reset() }
    /**
     * Computed once, blocking, while the fixture is being constructed.
     */
    val accountId: String = runBlocking { guestAccountId() }
    val pet = PetDashboardState(
        petId = "pet-1",
        name = "Пуша",
        description = "Пушистый зверёк",
        stage = "baby",
        stageLabel = "Малыш",
        mood = "idle",
        experience = 600,
        hunger = 50,
        happiness = 60,
        energy = 55,
        message = "Привет!",
        generatedMedia = PetGeneratedMedia(assetSetId = "assets-1"),
    )

    /**
     * The database is closed in finally, so a block that throws still releases it.
     */
    fun <T> withRepository(block: suspend (PetLocalRepository) -> T): T {
        val database = GalrenoDatabase.build(context)
        return try {
            runBlocking { block(PetLocalRepository(database)) }
        } finally {
            database.close()
        }
    }

    fun storePet(stored: PetDashboardState = pet) = withRepository {
        // Replaces any snapshot already stored for this account with the given pet, stamped with
        // the current time.
        it.replacePetSnapshot(OwnedPetSnapshot(accountId, stored, System.currentTimeMillis()))
    }

    /**
     * Throws if no snapshot exists for the fixture's pet under this account.
     */
    fun storedPet(): PetDashboardState = withRepository { requireNotNull(it.getPetSnapshot(accountId, pet.petId)).pet }

    fun featureApi(): AndroidFeatureApi = runBlocking {
        // authenticatedBackground needs the session that the bootstrap stored. requireNotNull
        // throws if none is available.
        AndroidFeatureApi(requireNotNull(authenticatedBackground(context)).client, BuildConfig.BACKEND_BASE_URL, debug = true)
    }

    private suspend fun guestAccountId(): String {
        val sessions = androidSessionRepository(context)
        val outcome = LocalSessionBootstrapCoordinator(
            coordinator = SessionBootstrapCoordinator(sessions, HttpSessionRefreshExchange(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG)),
            repository = sessions,
            installationIds = AndroidInstallationIdProvider(context),
            guestExchange = HttpGuestSessionExchange(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG),
        ).bootstrap()
        // Any outcome other than Ready fails the cast and stops the test at fixture construction.
        return (outcome as LocalSessionBootstrapOutcome.Ready).session.accountId
    }
}
