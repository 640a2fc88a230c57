/*
 * Describes what the dashboard shows: the bundled fixture, a remote poster alone, or a remote
 * video with an optional poster.
 */
package com.galreno.app.feature.dashboard

internal sealed interface DashboardMediaProjection {
    data object Fixture : DashboardMediaProjection
    data class RemotePoster(val posterUrl: String) : DashboardMediaProjection
    data class RemoteVideo(val videoUrl: String, val posterUrl: String?) : DashboardMediaProjection
}
