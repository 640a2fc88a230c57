/*
 * Error type for corrupt session storage that only code in this module can construct.
 */
package com.galreno.app.core.auth

class SessionStorageCorruptException internal constructor() : RuntimeException()
