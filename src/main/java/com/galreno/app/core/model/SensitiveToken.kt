package com.galreno.app.core.model

/**
 * Wraps a credential so that logging or string templates print `<redacted>`; only reveal() hands
 * out the raw value.
 */
class SensitiveToken(private val value: String) {
    fun reveal(): String = value

    override fun equals(other: Any?): Boolean = other is SensitiveToken && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = "SensitiveToken(<redacted>)"
}
