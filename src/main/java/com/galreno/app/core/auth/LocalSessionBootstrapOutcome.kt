package com.galreno.app.core.auth

import com.galreno.app.core.model.Session

/**
 * A session ready for this launch, or none because the backend or storage could not provide one.
 */
sealed interface LocalSessionBootstrapOutcome {
    data class Ready(val session: Session) : LocalSessionBootstrapOutcome
    data object Unavailable : LocalSessionBootstrapOutcome
}
