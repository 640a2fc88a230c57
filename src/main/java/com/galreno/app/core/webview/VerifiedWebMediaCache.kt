/*
 * Lazily builds one VerifiedWebMediaStore per process and hands back that same store on later
 * calls. The store is rooted in a verified-web-media folder under the app cache directory.
 */
package com.galreno.app.core.webview

import android.content.Context
import com.galreno.app.core.network.StaticMediaUrlPolicy
import java.io.File

object VerifiedWebMediaCache {
    private const val VerifiedMediaDirectory = "verified-web-media"

    @Volatile
    private var instance: VerifiedWebMediaStore? = null

    /**
     * Synchronized so that concurrent first calls build only one store. After that, the context
     * and urlPolicy arguments are ignored, and the first store comes back unchanged.
     */
    @Synchronized
    fun store(context: Context, urlPolicy: StaticMediaUrlPolicy): VerifiedWebMediaStore =
        instance ?: VerifiedWebMediaStore(
            rootDirectory = File(context.applicationContext.cacheDir, VerifiedMediaDirectory),
            downloader = AndroidVerifiedWebMediaDownloader(urlPolicy),
            fileOps = AndroidVerifiedMediaFileOps,
        ).also { instance = it }
}
