/*
 * Describes a registered media file with its ids, location, MIME type, version, length and size
 * limit.
 */
package com.galreno.app.core.webview

import java.io.File

data class RegisteredWebMedia(
    val ownerId: String,
    val petId: String,
    val path: File,
    val mimeType: String,
    val version: String,
    val byteLength: Long,
    val maxResourceBytes: Long,
)
