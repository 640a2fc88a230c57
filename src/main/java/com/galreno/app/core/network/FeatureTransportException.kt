/*
 * Reports a transport failure as an IOException built from a message alone.
 */
package com.galreno.app.core.network

import java.io.IOException

class FeatureTransportException(
    message: String
) : IOException(message)
