/*
 * Fixtures for the database tests: a database built after deleting any file left from an earlier
 * test, and a pet whose ids, stats and media come from its arguments, so tests can vary one field
 * at a time.
 */
package com.galreno.app.core.database

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.PetGeneratedMedia
import com.galreno.app.core.model.PetMoodImage

/** A fresh app database, opened the way the workers open it. */
internal fun freshDatabase(): GalrenoDatabase {
    val context: Context = ApplicationProvider.getApplicationContext()
    // Deleting the file first keeps rows and schema state from carrying over between tests that
    // open the same database name.
    context.deleteDatabase(GalrenoDatabase.DatabaseName)
    return GalrenoDatabase.build(context)
}

/**
 * The defaults give assets-1, experience 1000 and hunger 50. The media paths embed the pet id, and
 * there is a single baby idle mood image.
 */
internal fun testPet(
    petId: String,
    assetSetId: String = "assets-1",
    experience: Int = 1000,
    hunger: Int = 50,
) = PetDashboardState(
    petId = petId,
    name = "Pet $petId",
    description = "a small fox",
    stage = "baby",
    stageLabel = "Baby",
    mood = "idle",
    experience = experience,
    hunger = hunger,
    happiness = 50,
    energy = 50,
    message = "",
    generatedMedia = PetGeneratedMedia(
        assetSetId = assetSetId,
        videoUrl = "media/$petId.mp4",
        moodImages = listOf(PetMoodImage("baby", "idle", "media/$petId-idle.png")),
    ),
)
