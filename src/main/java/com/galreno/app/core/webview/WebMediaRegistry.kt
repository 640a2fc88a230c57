package com.galreno.app.core.webview

import java.io.IOException
import java.net.URI
import java.util.UUID

/**
 * Publishes verified media to one page under unguessable /media/<document>/<resource> paths. A new
 * document gets a new token, so paths held by an old document stop resolving; each source is
 * materialized once and shared through a reference-counted lease. resolveUrl turns a stored media
 * URL into the absolute one to fetch.
 */
internal class WebMediaRegistry(
    private val ownerId: String,
    private val materializer: WebMediaMaterializer,
    private val resolveUrl: (String) -> String,
) {
    private val lock = Any()
    private val leases = HashMap<MediaWorkKey, SharedMediaLease>()
    private val entries = HashMap<String, RegistryEntry>()
    private var documentToken = newToken()
    private var documentGeneration = 0L

    fun startDocument(generation: Long) = synchronized(lock) {
        entries.values.forEach(::releaseLocked)
        entries.clear()
        documentToken = newToken()
        documentGeneration = generation
    }

    /**
     * Materializes the source (blocking I/O, outside the lock) and returns its page path; the same
     * item published again in one document keeps its path.
     */
    @Throws(IOException::class)
    fun publish(pending: PendingWebMedia, priority: WebMediaProjectionPriority): String {
        val work = MediaWorkKey(pending.sourceUrl, pending.kind)
        val asset = synchronized(lock) { leases[work]?.asset }
            ?: materializer.materialize(resolveUrl(pending.sourceUrl), pending.kind)
        return synchronized(lock) {
            val token = entries.entries.firstOrNull { it.value.pending == pending }?.key
                ?: newToken().also { token ->
                    val lease = leases.getOrPut(work) { SharedMediaLease(work, asset) }
                    lease.referenceCount += 1
                    entries[token] = RegistryEntry(pending, lease, priority)
                }
            "/media/$documentToken/$token"
        }
    }

    fun resolve(url: String): ResolvedWebMedia? {
        val path = runCatching { URI(url).rawPath }.getOrNull() ?: return null
        val tokens = path.removePrefix("/media/").split('/')
        if (!path.startsWith("/media/") || tokens.size != 2) return null
        return synchronized(lock) {
            val entry = entries[tokens[1]]?.takeIf { tokens[0] == documentToken } ?: return null
            val asset = entry.lease.asset
            ResolvedWebMedia(
                media = RegisteredWebMedia(
                    ownerId = ownerId,
                    petId = entry.pending.petId,
                    path = asset.file,
                    mimeType = asset.mimeType,
                    version = asset.version,
                    byteLength = asset.byteLength,
                    maxResourceBytes = entry.pending.kind.maxResourceBytes,
                ),
                documentToken = documentToken,
                resourceToken = tokens[1],
                documentGeneration = documentGeneration,
            )
        }
    }

    private fun releaseLocked(entry: RegistryEntry) {
        entry.lease.referenceCount -= 1
        if (entry.lease.referenceCount == 0) leases.remove(entry.lease.work)
    }

    private fun newToken(): String = UUID.randomUUID().toString()
}
