/*
 * Contract for the server-side deletion step; true means it succeeded.
 */
package com.galreno.app.core.privacy

interface RemotePrivacyDataDeletion {
    suspend fun delete(): Boolean
}
