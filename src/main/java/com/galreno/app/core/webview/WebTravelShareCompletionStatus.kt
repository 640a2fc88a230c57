/*
 * Completion outcomes reported back for a travel share request.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class WebTravelShareCompletionStatus {
    /**
     * SerialName keeps the wire values lowercase, independent of constant names.
     */
    @SerialName("opened")
    Opened,

    @SerialName("failed")
    Failed,
}
