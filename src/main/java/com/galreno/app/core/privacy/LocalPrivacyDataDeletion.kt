/*
 * Contract for deleting on-device data; returns true when deletion succeeded.
 */
package com.galreno.app.core.privacy

interface LocalPrivacyDataDeletion {
    suspend fun delete(): Boolean
}
