/*
 * A plain mutable user count starting at zero, and the class does no locking of its own.
 */
package com.galreno.app.core.webview

internal class SourceMaterializationLock(var users: Int = 0)
