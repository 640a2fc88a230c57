package com.galreno.app

/**
 * A conflict while applying a local outcome leaves the stored data unusable for the dashboard, so
 * it shows the local data error route, whose retry routes the session again.
 */
internal fun appRouteForOutcomeApplyConflict(): AppRoute = AppRoute.LocalDataError
