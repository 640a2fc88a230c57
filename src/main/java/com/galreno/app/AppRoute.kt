package com.galreno.app

/**
 * Navigation destinations, including two error routes: ConnectionError and LocalDataError.
 */
enum class AppRoute {
    Create,
    Dashboard,
    Events,
    Travel,
    Story,
    ConnectionError,
    LocalDataError
}
