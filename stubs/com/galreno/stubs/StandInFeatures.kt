// Stand-in for the app's backend (which can't be had here): the feature calls. Text, image and video
// generation can't be done here, so replies are composed from the message and the pet, and jobs hand
// out placeholder media (StandInMedia).
package com.galreno.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.URLDecoder
import java.time.Instant

/**
 * Answers `api/android/...` for an authenticated account. Jobs are "pending" when submitted,
 * "running" at their first poll and "completed" (or "failed") from the second on.
 */
internal object StandInFeatures {
    private val compliments = listOf("умн", "красив", "молодец", "люблю", "хорош", "лучш")

    fun answer(method: String, path: String, body: String, accountId: String): StandInReply {
        val request = if (method == "POST") {
            runCatching { Json.parseToJsonElement(body.ifBlank { "{}" }).jsonObject }.getOrNull()
                ?: return StandInReply.badRequest("malformed_json")
        } else {
            JsonObject(emptyMap())
        }
        val segments = path.split('/').map { URLDecoder.decode(it, "UTF-8") }
        return when {
            method == "POST" && path == "chat" -> chat(request)
            method == "POST" && path == "ambient" -> ambient(request)
            method == "POST" && path == "memory/extract" -> extract(request)
            method == "POST" && path == "memory/consolidate" -> consolidate(request)
            method == "POST" && path == "proactive" -> proactive(request)
            method == "POST" && path == "outfit/simplify" -> simplify(request)
            method == "POST" && segments.size == 2 && segments[1] == "jobs" && segments[0] in setOf("create", "outfit", "travel") ->
                submit(segments[0], request, accountId)
            method == "GET" && segments.size == 3 && segments[1] == "jobs" -> poll(segments[0], segments[2], accountId)
            method == "POST" && path == "stories/due" -> dueStory(request, accountId)
            method == "POST" && segments.size == 3 && segments[0] == "stories" && segments[2] == "choice" ->
                chooseStory(segments[1], request, accountId)
            method == "POST" && path == "analytics/events" ->
                if ((request["schemaVersion"] as? JsonPrimitive)?.intOrNull == 1 && request["events"] is JsonArray) {
                    StandInReply.empty(202)
                } else {
                    StandInReply.badRequest("invalid_batch")
                }
            method == "POST" && path == "push/devices" ->
                if (listOf("deviceId", "pushToken", "platform").all { request.text(it)?.isNotBlank() == true }) {
                    StandInReply.empty(204)
                } else {
                    StandInReply.badRequest("invalid_device")
                }
            method == "POST" && path == "push/outbox/ack" ->
                if (request["notifications"] is JsonArray) StandInReply.empty(204) else StandInReply.badRequest("invalid_ack")
            method == "DELETE" && path == "privacy/data" -> {
                StandInAuth.forget(accountId)
                StandInState.deletedAccounts += accountId
                StandInReply.empty(204)
            }
            else -> StandInReply.notFound()
        }
    }

    private fun chat(request: JsonObject): StandInReply {
        val message = request.text("message") ?: return StandInReply.badRequest("message_missing")
        val name = petName(request)
        val compliment = compliments.any { message.lowercase().contains(it) }
        val reply = when {
            compliment -> "Спасибо! $name сияет от радости: «$message»."
            message.trim().endsWith("?") -> "$name задумался над вопросом «$message» и отвечает: давай выясним вместе!"
            else -> "$name слушает: «$message». Расскажи ещё!"
        }
        return StandInReply.json(
            buildJsonObject {
                put("reply", reply)
                put("happinessDelta", if (compliment) 30 else 5)
                if (compliment) put("complimentKey", message.trim().lowercase())
            },
        )
    }

    private fun ambient(request: JsonObject): StandInReply {
        val pet = request["pet"] as? JsonObject ?: return StandInReply.badRequest("pet_missing")
        val name = petName(request)
        val stats = pet["stats"] as? JsonObject
        val lowest = listOf("hunger", "energy", "happiness").minByOrNull { stats?.number(it) ?: 100 }
        val line = when {
            lowest == null || (stats?.number(lowest) ?: 100) >= 30 -> "$name (${pet.text("mood") ?: "спокоен"}) радуется новому дню."
            lowest == "hunger" -> "$name поглядывает на пустую миску."
            lowest == "energy" -> "$name сладко зевает."
            else -> "$name скучает по тебе."
        }
        return StandInReply.json(buildJsonObject { put("reply", line) })
    }

    private fun extract(request: JsonObject): StandInReply {
        val message = request.text("userMessage") ?: return StandInReply.badRequest("message_missing")
        val userName = Regex("меня зовут\\s+(\\S+)", RegexOption.IGNORE_CASE).find(message)?.groupValues?.get(1)
        val liked = Regex("я люблю\\s+(.+)", RegexOption.IGNORE_CASE).find(message)?.groupValues?.get(1)?.trim()
        val operation = when {
            userName != null -> fact("name", "Пользователя зовут $userName", "user_name")
            liked != null -> fact("preference", "Пользователь любит $liked", "likes_${liked.lowercase()}")
            else -> buildJsonObject {
                put("type", "capture_learning")
                put("learningId", StandInState.nextId("learning"))
                put("observation", message)
                put("kind", "conversation")
                put("patternKey", message.lowercase().split(' ').first())
                put("confidence", 0.5)
                put("importance", 0.3)
            }
        }
        return StandInReply.json(buildJsonObject { putJsonArray("operations") { add(operation) } })
    }

    private fun consolidate(request: JsonObject): StandInReply {
        val learnings = (request["learnings"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        val observations = learnings.mapNotNull { it.text("observation") }
        return StandInReply.json(
            buildJsonObject {
                putJsonArray("operations") {
                    learnings.forEach { learning ->
                        val learningId = learning.text("learningId") ?: return@forEach
                        add(
                            buildJsonObject {
                                put("type", "promote_learning")
                                put("learningId", learningId)
                                put("memory", fact(learning.text("kind") ?: "conversation", learning.text("observation") ?: "", learning.text("patternKey") ?: learningId))
                            },
                        )
                    }
                    if (observations.isNotEmpty()) {
                        add(buildJsonObject {
                            put("type", "rewrite_summary")
                            put("content", "Пользователь рассказывал: ${observations.joinToString("; ")}")
                        })
                    }
                }
            },
        )
    }

    private fun proactive(request: JsonObject): StandInReply {
        val context = request["context"] as? JsonObject ?: return StandInReply.badRequest("context_missing")
        val memory = (context["relevantMemories"] as? JsonArray)?.firstOrNull()?.let { (it as? JsonObject)?.text("text") }
        val reason = (context["proactiveCandidate"] as? JsonObject)?.text("reason")
        val topic = memory ?: reason ?: "как прошёл твой день"
        return StandInReply.json(buildJsonObject { put("reply", "${petName(request)} вспомнил: $topic. Как ты?") })
    }

    private fun simplify(request: JsonObject): StandInReply {
        val text = request.text("request")?.trim()?.takeIf { it.isNotEmpty() } ?: return StandInReply.badRequest("request_missing")
        val item = text.lowercase().take(40)
        return StandInReply.json(
            buildJsonObject {
                put("item", item)
                put("displayItem", item.replaceFirstChar { it.uppercase() })
                put("generationDescription", "${request.text("petDescription").orEmpty()}, одет: $item".trimStart(',', ' '))
            },
        )
    }

    private fun submit(kind: String, request: JsonObject, accountId: String): StandInReply {
        val requestKey = request.text("requestKey") ?: return StandInReply.badRequest("request_key_missing")
        val jobId = "$kind-job-${StandInState.counter.incrementAndGet()}"
        val job = buildJsonObject {
            request.forEach { (key, value) -> put(key, value) }
            put("accountId", accountId)
            put("jobId", jobId)
            put("state", "pending")
            put("polls", 0)
            put("submittedAt", Instant.now().toString())
        }
        StandInState.table("jobs")[jobId] = job.toString()
        return StandInReply.json(jobAnswer(kind, job))
    }

    private fun poll(kind: String, jobId: String, accountId: String): StandInReply {
        val stored = StandInState.table("jobs").computeIfPresent(jobId) { _, text ->
            val job = Json.parseToJsonElement(text).jsonObject
            val polls = (job.number("polls") ?: 0) + 1
            val state = when {
                job.text("state") in setOf("completed", "failed") -> job.text("state")
                polls == 1 -> "running"
                StandInState.flag("failGenerations") -> "failed"
                else -> "completed"
            }
            JsonObject(job + mapOf("polls" to JsonPrimitive(polls), "state" to JsonPrimitive(state))).toString()
        } ?: return StandInReply.notFound()
        val job = Json.parseToJsonElement(stored).jsonObject
        if (job.text("accountId") != accountId || !jobId.startsWith("$kind-")) return StandInReply.notFound()
        return StandInReply.json(jobAnswer(kind, job))
    }

    private fun jobAnswer(kind: String, job: JsonObject): JsonElement {
        val jobId = job.text("jobId")!!
        val state = job.text("state")!!
        val done = state == "completed"
        if (kind == "travel") {
            val prompt = job.text("prompt").orEmpty()
            return buildJsonObject {
                put("jobId", jobId)
                put("requestKey", job.text("requestKey"))
                put("state", state)
                put("prompt", prompt)
                if (state == "failed") put("errorCode", "generation_failed")
                if (done) {
                    put("title", "Путешествие: $prompt")
                    put("scenario", "Питомец отправился туда, где $prompt, и вернулся с новыми историями.")
                    put("imageUrl", "media/$jobId/poster.png")
                    put("videoUrl", "media/$jobId/travel.mp4")
                }
            }
        }
        return buildJsonObject {
            put("requestKey", job.text("requestKey"))
            put("petId", job.text("petId"))
            putJsonObject("job") {
                put("jobId", jobId)
                put("state", state)
                put("currentStep", minOf(job.number("polls") ?: 0, 2))
                if (state == "failed") put("errorCode", "generation_failed")
                if (done) {
                    put("asset", asset("asset-$jobId", job.text("submittedAt"), job.text("description") ?: job.text("prompt").orEmpty()))
                    if (kind == "create") put("pet", createdPet(job))
                }
            }
        }
    }

    private fun asset(assetSetId: String, generatedAt: String?, description: String) = buildJsonObject {
        put("assetSetId", assetSetId)
        put("generatedAt", generatedAt)
        put("videoUrl", "media/$assetSetId/idle.mp4")
        put("sadVideoUrl", "media/$assetSetId/sad.mp4")
        put("happyVideoUrl", "media/$assetSetId/happy.mp4")
        put("blinkImageUrl", "media/$assetSetId/blink.png")
        put("spriteSheetUrl", "media/$assetSetId/sprites.png")
        putJsonObject("characterBible") { put("description", description) }
        putJsonArray("moodImages") {
            listOf("idle", "happy", "sad").forEach { mood ->
                add(buildJsonObject {
                    put("stage", "baby")
                    put("mood", mood)
                    put("url", "media/$assetSetId/baby-$mood.png")
                })
            }
        }
    }

    private fun createdPet(job: JsonObject): JsonObject {
        val description = job.text("description").orEmpty()
        val name = description.split(' ', ',', '.').firstOrNull { it.isNotBlank() }
            ?.take(16)?.replaceFirstChar { it.uppercase() } ?: "Малыш"
        return buildJsonObject {
            put("petId", job.text("petId"))
            put("name", name)
            put("description", description)
            put("stage", "baby")
            put("stageLabel", "Малыш")
            put("mood", "happy")
            put("experience", 0)
            putJsonObject("stats") {
                put("hunger", 70)
                put("happiness", 70)
                put("energy", 70)
            }
        }
    }

    private fun dueStory(request: JsonObject, accountId: String): StandInReply {
        val pet = request["pet"] as? JsonObject ?: return StandInReply.badRequest("pet_missing")
        val petId = pet.text("petId") ?: return StandInReply.badRequest("pet_missing")
        val stories = StandInState.table("stories")
        val key = "$accountId/$petId"
        val storyId = StandInState.table("storyOfPet")[key]
            ?: run {
                val id = StandInState.nextId("story")
                StandInState.table("storyOfPet")[key] = id
                stories[id] = story(id, petId, pet.text("name") ?: "Питомец", accountId).toString()
                return StandInReply.json(buildJsonObject { put("pending", true) })
            }
        val story = Json.parseToJsonElement(stories.getValue(storyId)).jsonObject
        if (story.text("selectedChoice") != null) return StandInReply.json(JsonObject(emptyMap()))
        return StandInReply.json(buildJsonObject { put("story", story.public()) })
    }

    private fun chooseStory(storyId: String, request: JsonObject, accountId: String): StandInReply {
        val requestKey = request.text("requestKey") ?: return StandInReply.badRequest("request_key_missing")
        val choice = request.text("choice") ?: return StandInReply.badRequest("choice_missing")
        var conflict = false
        var unknownChoice = false
        val updated = StandInState.table("stories").computeIfPresent(storyId) { _, text ->
            val story = Json.parseToJsonElement(text).jsonObject
            when {
                story.text("accountId") != accountId -> text
                story.text("choiceRequestKey") == requestKey -> text
                story.text("selectedChoice") != null -> text.also { conflict = true }
                choice !in (story["choices"] as JsonArray).map { (it as JsonPrimitive).content } -> text.also { unknownChoice = true }
                else -> JsonObject(
                    story + mapOf(
                        "choiceRequestKey" to JsonPrimitive(requestKey),
                        "selectedChoice" to JsonPrimitive(choice),
                        "resultText" to JsonPrimitive("${story.text("petName")} выбрал: «$choice»."),
                        "resultReaction" to JsonPrimitive("Вот это приключение!"),
                        "resultConsequence" to JsonPrimitive("После выбора «$choice» камень засиял ярче."),
                        "resultExperienceGained" to JsonPrimitive(10),
                        "resultImageUrl" to JsonPrimitive("media/$storyId/result.png"),
                    ),
                ).toString()
            }
        }?.let { Json.parseToJsonElement(it).jsonObject }
        return when {
            updated == null || updated.text("accountId") != accountId -> StandInReply.notFound()
            conflict -> StandInReply.json(409, """{"code":"choice_already_made"}""")
            unknownChoice -> StandInReply.badRequest("unknown_choice")
            else -> StandInReply.json(updated.public())
        }
    }

    private fun story(storyId: String, petId: String, petName: String, accountId: String) = buildJsonObject {
        put("storyId", storyId)
        put("petId", petId)
        put("title", "Загадочная находка")
        put("text", "$petName нашёл в саду светящийся камень.")
        put("question", "Что сделать с камнем?")
        put("choices", buildJsonArray { listOf("Оставить себе", "Показать друзьям", "Закопать обратно", "Загадать желание").forEach { add(JsonPrimitive(it)) } })
        put("createdAt", Instant.now().toString())
        put("imageUrl", "media/$storyId/story.png")
        put("petName", petName)
        put("accountId", accountId)
    }

    /** The story as the app sees it, without the stand-in's own bookkeeping. */
    private fun JsonObject.public() = JsonObject(this - setOf("petName", "accountId", "choiceRequestKey"))

    private fun fact(kind: String, text: String, key: String) = buildJsonObject {
        put("type", "remember_user_fact")
        put("kind", kind)
        put("text", text)
        put("normalizedKey", key)
        put("memoryClass", "fact")
        put("confidence", 0.9)
        put("importance", 0.8)
    }

    private fun petName(request: JsonObject): String = (request["pet"] as? JsonObject)?.text("name") ?: "Питомец"

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull

    private fun JsonObject.number(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
}
