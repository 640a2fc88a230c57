/*
 * Lists the five dashboard modes, in declaration order starting with Idle.
 */
package com.galreno.app.feature.dashboard

enum class DashboardMode {
    Idle,
    Chat,
    Feed,
    Outfit,
    Travel,
}
