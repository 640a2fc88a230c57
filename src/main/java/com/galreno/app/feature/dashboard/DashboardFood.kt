package com.galreno.app.feature.dashboard

/**
 * The foods a food token can carry; key is the stored form ("berry-bowl", "leaf-crunch").
 */
enum class DashboardFood(val key: String) {
    BerryBowl("berry-bowl"),
    LeafCrunch("leaf-crunch"),
}
