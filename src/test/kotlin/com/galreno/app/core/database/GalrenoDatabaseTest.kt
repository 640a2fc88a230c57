/*
 * Writes a pet, checks the stored schema version, removes Room's identity table so the next open
 * validates every table and index against the schema, and reads the pet back after reopening.
 */
package com.galreno.app.core.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalrenoDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun opensAtVersion12AndPassesSchemaValidation() = runBlocking {
        val database = freshDatabase()
        PetLocalRepository(database).replacePetSnapshot(OwnedPetSnapshot("owner", testPet("pet"), 10L))
        // Room is closed first, so the raw SQLite handle below is the only one with the file open.
        database.close()
        val path = context.getDatabasePath(GalrenoDatabase.DatabaseName).path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { raw ->
            assertEquals(12L, raw.compileStatement("PRAGMA user_version").simpleQueryForLong())
            // Without Room's identity row the next open checks every table and index against the
            // schema, as it does for a database it did not create itself.
            raw.execSQL("DROP TABLE room_master_table")
        }

        val reopened = GalrenoDatabase.build(context)
        try {
            val stored = PetLocalRepository(reopened).getPetSnapshot("owner", "pet")
            // Equality with a newly built testPet shows that every field, including the mood image
            // list, survived the round trip.
            assertEquals(testPet("pet"), stored?.pet)
        } finally {
            reopened.close()
        }
    }
}
