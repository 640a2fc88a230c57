/*
 * Describes a stored media file with its MIME type, byte length and version string.
 */
package com.galreno.app.core.webview

import java.io.File

data class VerifiedWebMediaAsset(
    val file: File,
    val mimeType: String,
    val byteLength: Long,
    val version: String,
)
