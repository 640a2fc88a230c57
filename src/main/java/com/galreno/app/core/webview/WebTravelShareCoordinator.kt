package com.galreno.app.core.webview

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import com.galreno.app.core.security.TravelVideoShareLookupResult

/**
 * Shares a finished travel video the page asked for: the verified file goes out through the app's
 * FileProvider in the system share sheet, and the page learns whether the sheet opened. Keys that
 * name no shareable video are refused without a completion.
 */
internal class WebTravelShareCoordinator(
    private val activity: Activity,
    private val lookup: suspend (String) -> TravelVideoShareLookupResult,
    private val publisher: WebTravelShareCompletionPublisher,
) {
    suspend fun share(documentFence: BridgeDocumentFence, payload: WebTravelSharePayload): WebTravelShareAcceptResult {
        val video = lookup(payload.requestKey) as? TravelVideoShareLookupResult.Shareable
            ?: return WebTravelShareAcceptResult.Invalid
        val status = try {
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", video.file)
            val send = Intent(Intent.ACTION_SEND)
                .setType(video.mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(send, null))
            WebTravelShareCompletionStatus.Opened
        } catch (_: RuntimeException) {
            WebTravelShareCompletionStatus.Failed
        }
        publisher.publish(documentFence, WebTravelShareCompletionPayload(payload.requestKey, status))
        return WebTravelShareAcceptResult.Accepted
    }
}

/**
 * Encodes the payload with the bridge's shared JSON settings, not a default Json instance.
 */
internal fun webTravelShareCompletedEvent(
    payload: WebTravelShareCompletionPayload
): WebAppRuntimeEvent = WebAppRuntimeEvent(
    type = "travelShareCompleted",
    payload = BridgeCodec.json.encodeToJsonElement(
        WebTravelShareCompletionPayload.serializer(),
        payload
    )
)
