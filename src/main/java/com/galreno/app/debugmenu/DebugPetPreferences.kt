package com.galreno.app.debugmenu

import android.content.Context
import android.content.SharedPreferences

private const val DebugPetPreferencesName = "galreno_debug_pet"
private const val DeadPetIdKey = "dead_pet_id"
private const val FixturePetIdKey = "fixture_pet_id"
private const val PreviousPetIdKey = "previous_pet_id"

private fun debugPetPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences(DebugPetPreferencesName, Context.MODE_PRIVATE)

/**
 * Flags a pet as dead for the debug tools; null clears the flag.
 */
fun setDebugDeadPetId(context: Context, petId: String?) {
    debugPetPreferences(context).edit().putString(DeadPetIdKey, petId).commit()
}

fun debugDeadPetId(context: Context): String? =
    debugPetPreferences(context).getString(DeadPetIdKey, null)

/**
 * Records the chosen fixture pet and the pet that was active before it.
 */
fun setDebugFixtureSelection(context: Context, selectedPetId: String, previousPetId: String?) {
    debugPetPreferences(context).edit()
        .putString(FixturePetIdKey, selectedPetId)
        .putString(PreviousPetIdKey, previousPetId)
        .commit()
}

fun clearDebugFixtureSelection(context: Context) {
    debugPetPreferences(context).edit()
        .remove(FixturePetIdKey)
        .remove(PreviousPetIdKey)
        .commit()
}

/**
 * The chosen fixture pet, or null while none is chosen.
 */
fun debugFixturePetId(context: Context): String? =
    debugPetPreferences(context).getString(FixturePetIdKey, null)
