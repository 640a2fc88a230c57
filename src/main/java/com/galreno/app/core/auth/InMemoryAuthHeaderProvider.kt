package com.galreno.app.core.auth

import com.galreno.app.core.model.Session

/**
 * Holds the session whose access token authenticated requests carry; cleared, no request carries
 * one until a session is set again.
 */
class InMemoryAuthHeaderProvider {
    @Volatile
    private var session: Session? = null

    fun current(): Session? = session

    fun update(session: Session) {
        this.session = session
    }

    fun clear() {
        session = null
    }
}
