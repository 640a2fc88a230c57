/*
 * Every endpoint goes through call(). It sends the request with AuthenticatedFeatureClient, turns
 * transport outcomes and HTTP statuses into FeatureApiResult, and decodes 2xx bodies with
 * featureJson. POST endpoints serialize their body through post(). Poll endpoints send a GET with
 * an empty body and put the id into the path as one encoded segment. media() and story() convert
 * DTOs to models. Each media URL passes through allowedMediaUrl, which resolves it against the
 * base URL and drops it when the policy refuses it.
 */
package com.galreno.app.core.network

import com.galreno.app.core.model.PetGeneratedMedia
import com.galreno.app.core.model.PetMoodImage
import com.galreno.app.core.model.ScheduledStory
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import java.net.URI
import java.net.URLEncoder

/**
 * AndroidFeatureService over the backend's `api/android` endpoints. Media URLs in answers may be
 * relative to [baseUrl]; those that StaticMediaUrlPolicy refuses (plain http is allowed only for
 * loopback with [debug]) are left out. A create job without a deviceId gets the installation id.
 */
class AndroidFeatureApi(
    private val httpClient: AuthenticatedFeatureClient,
    private val baseUrl: String,
    private val debug: Boolean,
    private val installationIdProvider: suspend () -> String? = noValueProvider,
) : AndroidFeatureService {
    /**
     * The policy uses the same debug flag as the constructor, so loopback http media is accepted
     * only in that mode.
     */
    private val mediaPolicy = StaticMediaUrlPolicy(debug)

    override suspend fun chat(request: ChatRequestDto): FeatureApiResult<ChatResponseDto> =
        post("/api/android/chat", request)

    override suspend fun ambient(request: AmbientRequestDto): FeatureApiResult<ChatResponseDto> =
        post("/api/android/ambient", request)

    override suspend fun extractMemory(request: MemoryExtractionRequestDto): FeatureApiResult<MemoryExtractionResponseDto> =
        post("/api/android/memory/extract", request)

    override suspend fun consolidateMemory(request: MemoryConsolidationRequestDto): FeatureApiResult<MemoryConsolidationResponseDto> =
        post("/api/android/memory/consolidate", request)

    /**
     * The Elvis operator keeps a deviceId the caller supplied. The provider runs only when
     * deviceId is null, and a null answer from it is left out of the JSON because explicitNulls is
     * false.
     */
    override suspend fun submitCreate(request: CreateJobRequestDto): FeatureApiResult<GenerationEnvelopeDto> =
        post("/api/android/create/jobs", request.copy(deviceId = request.deviceId ?: installationIdProvider()))

    /**
     * The empty body is never written: the transport attaches a body only for methods other than
     * GET.
     */
    override suspend fun pollCreate(jobId: String): FeatureApiResult<GenerationEnvelopeDto> =
        call("GET", "/api/android/create/jobs/${segment(jobId)}", ByteArray(0), serializer())

    override suspend fun submitOutfit(request: OutfitJobRequestDto): FeatureApiResult<GenerationEnvelopeDto> =
        post("/api/android/outfit/jobs", request)

    override suspend fun simplifyOutfit(request: OutfitSimplifyRequestDto): FeatureApiResult<OutfitSimplifyResponseDto> =
        post("/api/android/outfit/simplify", request)

    override suspend fun pollOutfit(jobId: String): FeatureApiResult<GenerationEnvelopeDto> =
        call("GET", "/api/android/outfit/jobs/${segment(jobId)}", ByteArray(0), serializer())

    override suspend fun submitTravel(request: TravelVideoRequestDto): FeatureApiResult<TravelVideoDto> =
        post("/api/android/travel/jobs", request)

    override suspend fun pollTravel(jobId: String): FeatureApiResult<TravelVideoDto> =
        call("GET", "/api/android/travel/jobs/${segment(jobId)}", ByteArray(0), serializer())

    override suspend fun proactive(request: ProactiveRequestDto): FeatureApiResult<ProactiveResponseDto> =
        post("/api/android/proactive", request)

    override suspend fun dueStory(request: DueStoryRequestDto): FeatureApiResult<DueStoryResponseDto> =
        post("/api/android/stories/due", request)

    /**
     * storyId is encoded as a single segment, so "a/b" becomes "a%2Fb" and cannot change the
     * route.
     */
    override suspend fun chooseStory(storyId: String, request: ScheduledStoryChoiceRequestDto): FeatureApiResult<ScheduledStoryDto> =
        post("/api/android/stories/${segment(storyId)}/choice", request)

    /**
     * An absolute URL stays as it is; a relative one is resolved beneath the base URL. Text that is
     * no URI is returned unchanged.
     */
    override fun resolveMediaUrl(value: String): String = runCatching {
        val trimmed = value.trim()
        if (URI(trimmed).isAbsolute) trimmed else URI(baseUrl.trim()).resolve(trimmed.trimStart('/')).toString()
    }.getOrDefault(value)

    /**
     * characterBible is kept as JSON text. A mood image whose URL is refused is dropped entirely
     * rather than kept without a URL.
     */
    override fun media(dto: GenerationAssetDto): PetGeneratedMedia = PetGeneratedMedia(
        assetSetId = dto.assetSetId,
        generatedAt = dto.generatedAt,
        videoUrl = allowedMediaUrl(dto.videoUrl),
        sadVideoUrl = allowedMediaUrl(dto.sadVideoUrl),
        happyVideoUrl = allowedMediaUrl(dto.happyVideoUrl),
        blinkImageUrl = allowedMediaUrl(dto.blinkImageUrl),
        spriteSheetUrl = allowedMediaUrl(dto.spriteSheetUrl),
        characterBibleJson = dto.characterBible?.toString(),
        moodImages = dto.moodImages.mapNotNull { image ->
            allowedMediaUrl(image.url)?.let { PetMoodImage(stage = image.stage, mood = image.mood, url = it) }
        },
    )

    /**
     * Choices pass through unchanged; only the two media URLs are resolved and filtered.
     */
    override fun story(dto: ScheduledStoryDto): ScheduledStory = ScheduledStory(
        storyId = dto.storyId,
        petId = dto.petId,
        title = dto.title,
        text = dto.text,
        question = dto.question,
        choices = dto.choices,
        createdAt = dto.createdAt,
        imageUrl = allowedMediaUrl(dto.imageUrl),
        videoUrl = allowedMediaUrl(dto.videoUrl),
    )

    /**
     * Null or blank input yields null. A value like "m/a.png" is resolved first and then checked,
     * so a relative URL is judged by the absolute form it becomes.
     */
    private fun allowedMediaUrl(value: String?): String? =
        value?.takeIf { it.isNotBlank() }?.let(::resolveMediaUrl)?.takeIf(mediaPolicy::allows)

    /**
     * URLEncoder produces form encoding, where a space is '+'. Replacing it gives the path form:
     * "a b" becomes "a%20b". A literal '+' was already encoded as %2B, so it is not affected.
     */
    private fun segment(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /**
     * Reified types let each call site look up both serializers without passing them. The body is
     * sent as UTF-8 JSON.
     */
    private suspend inline fun <reified B, reified T> post(path: String, body: B): FeatureApiResult<T> =
        call("POST", path, featureJson.encodeToString(serializer<B>(), body).toByteArray(Charsets.UTF_8), serializer<T>())

    /**
     * Maps what the client reports to FeatureApiResult: a 2xx body that does not decode is a Protocol
     * failure, other statuses become their failure kinds with the body's error code, if it has one.
     */
    private suspend fun <T> call(method: String, path: String, body: ByteArray, decoder: DeserializationStrategy<T>): FeatureApiResult<T> {
        // Transport-level outcomes return early with a fixed failure kind. Both SessionInvalid and
        // SessionUnavailable become SessionInvalid.
        val response = when (val result = httpClient.execute(FeatureHttpRequest(method, path, body))) {
            is AuthenticatedFeatureResult.Response -> result.response
            AuthenticatedFeatureResult.NetworkFailure -> return failure(FeatureFailureKind.Network)
            AuthenticatedFeatureResult.RefreshUnavailable -> return failure(FeatureFailureKind.RefreshUnavailable)
            AuthenticatedFeatureResult.SessionInvalid,
            AuthenticatedFeatureResult.SessionUnavailable,
            -> return failure(FeatureFailureKind.SessionInvalid)
        }
        val kind = when (response.statusCode) {
            in 200..299 -> return try {
                FeatureApiResult.Success(featureJson.decodeFromString(decoder, response.body.decodeToString()))
            } catch (e: SerializationException) {
                // A 2xx body that is malformed or does not fit the DTO becomes a Protocol failure
                // instead of an exception for the caller.
                failure(FeatureFailureKind.Protocol)
            } catch (e: IllegalArgumentException) {
                failure(FeatureFailureKind.Protocol)
            }
            // A status outside the listed cases falls to Protocol. For example, a 302 ends up as
            // Protocol because the transport does not follow redirects.
            400, 422 -> FeatureFailureKind.BadRequest
            401, 403 -> FeatureFailureKind.SessionInvalid
            404 -> FeatureFailureKind.NotFound
            409 -> FeatureFailureKind.Conflict
            429 -> FeatureFailureKind.RateLimited
            in 500..599 -> FeatureFailureKind.Server
            else -> FeatureFailureKind.Protocol
        }
        // Reading the error code is best effort. A body that is not a JSON object, has no "code"
        // or has a non-primitive "code" gives a null code, and the kind is still reported.
        val code = runCatching {
            featureJson.parseToJsonElement(response.body.decodeToString()).jsonObject["code"]?.jsonPrimitive?.contentOrNull
        }.getOrNull()
        return FeatureApiResult.Failure(FeatureFailure(kind, code))
    }

    /**
     * Builds a failure from the kind alone, for outcomes that have no response body.
     */
    private fun failure(kind: FeatureFailureKind): FeatureApiResult.Failure = FeatureApiResult.Failure(FeatureFailure(kind))
}
