package com.galreno.app.core.network

// Default suspend provider that always yields no value.
internal val noValueProvider: suspend () -> String? = { null }
