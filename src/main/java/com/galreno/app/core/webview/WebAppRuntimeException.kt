/*
 * An IllegalStateException whose message is bridgeCode. By default it is not retryable and carries
 * no snapshot.
 */
package com.galreno.app.core.webview

class WebAppRuntimeException(
    val bridgeCode: String,
    val retryable: Boolean = false,
    val snapshot: WebAppSnapshot? = null,
) : IllegalStateException(bridgeCode)
