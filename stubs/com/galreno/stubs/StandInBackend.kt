// Stand-in for the app's backend (which can't be had here): a small HTTP server on 127.0.0.1 that
// serves every path the app calls, computing its answers from the requests. Tests and the start
// runner use it; see the README, section "Stand-ins (`stubs/`)".
package com.galreno.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.Executors

/**
 * One JVM-wide server. Its port is the one of system property galreno.backendBaseUrl, or a free one
 * that then is written to galreno.backendBaseUrl and galreno.pushTokenEndpoint.
 */
class StandInBackend private constructor(val port: Int) {
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Create, outfit and travel jobs end "failed" instead of "completed". */
    var failGenerations: Boolean
        get() = StandInState.flag("failGenerations")
        set(value) = StandInState.setFlag("failGenerations", value)

    /** The refresh endpoint refuses every refresh token. */
    var refuseRefresh: Boolean
        get() = StandInState.flag("refuseRefresh")
        set(value) = StandInState.setFlag("refuseRefresh", value)

    @Synchronized
    fun start() {
        if (StandInState.get("server") != null) return
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newCachedThreadPool { task -> Thread(task, "stand-in-backend").apply { isDaemon = true } }
        server.createContext("/") { exchange -> exchange.use(::handle) }
        server.start()
        StandInState.put("server", server)
    }

    @Synchronized
    fun stop() {
        (StandInState.remove("server") as? HttpServer)?.stop(0)
    }

    /** Forgets sessions, jobs, stories, received requests and knobs; the server keeps running. */
    fun reset() = StandInState.reset()

    /** Every access token issued so far is refused from now on. */
    fun revokeAccessTokens() = StandInState.table("access").clear()

    /** Every request to exactly [path] answers [status]. */
    fun forceStatus(path: String, status: Int) {
        StandInState.table("forced")[path] = status.toString()
    }

    fun requests(): List<String> = StandInState.requests.toList()

    fun bodies(path: String): List<String> = StandInState.records("bodies", path).toList()

    fun bearerTokens(path: String): List<String> = StandInState.records("bearers", path).toList()

    fun deletedAccounts(): List<String> = StandInState.deletedAccounts.toList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val body = exchange.requestBody.readBytes().decodeToString()
        StandInState.requests += "${exchange.requestMethod} $path"
        StandInState.records("bodies", path) += body
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        bearer?.let { StandInState.records("bearers", path) += it }
        val reply = StandInState.table("forced")[path]?.let { StandInReply.json(it.toInt(), """{"code":"forced_$it"}""") }
            ?: route(exchange.requestMethod, path, body, bearer)
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    private fun route(method: String, path: String, body: String, bearer: String?): StandInReply {
        if (method == "GET" && path.startsWith("/media/")) return StandInMedia.file(path)
        if (method == "POST" && path == "/api/auth/guest") return StandInAuth.guest(body)
        if (method == "POST" && path == "/api/auth/refresh") return StandInAuth.refresh(body)
        if (!path.startsWith("/api/android/")) return StandInReply.notFound()
        val accountId = bearer?.let(StandInAuth::accountFor) ?: return StandInReply.json(401, """{"code":"unauthorized"}""")
        return StandInFeatures.answer(method, path.removePrefix("/api/android/"), body, accountId)
    }

    companion object {
        /** The JVM-wide stand-in, started if it is not listening. */
        @JvmStatic
        @Synchronized
        fun shared(): StandInBackend {
            val configured = System.getProperty("galreno.backendBaseUrl")
                ?.let { runCatching { URI(it).port }.getOrNull() }
                ?.takeIf { it > 0 }
            val port = configured ?: StandInState.slot("port") {
                java.net.ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
            }
            if (configured == null) {
                System.setProperty("galreno.backendBaseUrl", "http://127.0.0.1:$port/")
                System.setProperty("galreno.pushTokenEndpoint", "http://127.0.0.1:$port/api/android/push/devices")
            }
            return StandInBackend(port).also { it.start() }
        }
    }
}
