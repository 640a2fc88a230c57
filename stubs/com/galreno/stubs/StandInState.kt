// Stand-in for the app's backend (which can't be had here): the state of the stand-in server.
package com.galreno.stubs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Everything the stand-in remembers, held in JDK objects under one system-properties entry, so each
 * Robolectric sandbox (each with its own copy of these classes) shares one server and one state.
 */
@Suppress("UNCHECKED_CAST")
internal object StandInState {
    private val root = System.getProperties()
        .computeIfAbsent("galreno.standInBackend.state") { ConcurrentHashMap<String, Any>() } as ConcurrentHashMap<String, Any>

    fun <T : Any> slot(name: String, create: () -> T): T = root.computeIfAbsent(name) { create() } as T

    fun get(name: String): Any? = root[name]

    fun remove(name: String): Any? = root.remove(name)

    fun put(name: String, value: Any) {
        root[name] = value
    }

    val counter: AtomicLong get() = slot("counter") { AtomicLong() }
    val requests: MutableList<String> get() = slot("requests") { CopyOnWriteArrayList<String>() }
    val deletedAccounts: MutableList<String> get() = slot("deletedAccounts") { CopyOnWriteArrayList<String>() }

    /** Text values by key within a named table: sessions, jobs, stories. */
    fun table(name: String): ConcurrentHashMap<String, String> = slot("table:$name") { ConcurrentHashMap<String, String>() }

    /** Lists of received texts (bodies, tokens) by path. */
    fun records(name: String, path: String): MutableList<String> =
        slot("records:$name") { ConcurrentHashMap<String, MutableList<String>>() }
            .computeIfAbsent(path) { CopyOnWriteArrayList<String>() }

    fun flag(name: String): Boolean = root["flag:$name"] == true

    fun setFlag(name: String, value: Boolean) {
        root["flag:$name"] = value
    }

    fun nextId(prefix: String): String = "$prefix-${counter.incrementAndGet()}"

    /** Drops everything but the running server and its port. */
    fun reset() {
        root.keys.filter { it != "server" && it != "port" }.forEach { root.remove(it) }
    }
}
