/*
 * Runs a debug-only carousel that sends each notification scenario through the production Room
 * outbox, one every two minutes. Starting checks the build flag, notification permission and that
 * the pet exists, retires leftovers of earlier carousel runs, and refuses while other pending
 * outbox rows exist. It then cancels production sync, stores the run in private SharedPreferences
 * and enqueues step 0 as a uniquely named, tagged WorkManager request. Workers can use
 * carouselRunIsActive to confirm their run still matches the stored one. Stopping clears the
 * preferences, cancels every tagged step and by default re-enqueues production sync.
 */
package com.galreno.app.debugmenu

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.galreno.app.BuildConfig
import com.galreno.app.core.background.ManualGenerationKind
import com.galreno.app.core.background.ProductionSyncScheduler
import com.galreno.app.core.background.manualGenerationFailedNotification
import com.galreno.app.core.background.notificationsAllowed
import com.galreno.app.core.background.petReadyNotification
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.LocalNotificationKind
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.ScheduledStory
import com.galreno.app.debug.debugTestPetFixture

import java.time.Instant
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

/**
 * Serves as both the initial delay of every step and the linear backoff unit, so a retried step
 * waits in multiples of two minutes.
 */
const val DebugPushCarouselIntervalMinutes = 2L
const val DebugPushCarouselWorkTag = "galreno-debug-push-carousel"
/**
 * Every stable key and story id built here contains this prefix, and
 * isDebugPushCarouselNotification relies on it to tell carousel rows from production ones.
 */
const val DebugPushCarouselStablePrefix = "debug-push-carousel"

/**
 * Keys of the WorkManager input data written by enqueueDebugPushStep.
 */
private const val InputRunId = "run_id"
private const val InputOwnerId = "owner_id"
private const val InputPetId = "pet_id"
private const val InputStep = "step"
private const val InputStartedAt = "started_at"

/**
 * Private preferences file that holds at most one active run; stopping clears the whole file.
 */
private const val PreferencesName = "galreno_debug_push_carousel"

private const val ActiveRunIdKey = "active_run_id"

private const val OwnerIdKey = "owner_id"

private const val PetIdKey = "pet_id"

private const val CurrentStepKey = "current_step"
/**
 * carouselRunIsActive reads this key with a default of -1, so a cleared file never counts as an
 * active run.
 */
private const val StartedAtKey = "started_at"

/**
 * Full body of the debug story; the story notification carries at most its first 180 characters.
 */
private const val DebugStoryText =
    "Я заметил под старым мостом маленький светящийся ключ. Кажется, рядом спрятана чья-то история."

/**
 * Follows enum declaration order, which is also the ordinal order that debugPushStableKey turns
 * into step numbers 1 to 8.
 */
val debugPushCarouselSequence: List<DebugPushCarouselScenario> =
    DebugPushCarouselScenario.entries.toList()

/**
 * Reads a build-time flag, so the carousel can only start in builds generated with it enabled.
 */
fun debugPushCarouselEnabled(): Boolean = BuildConfig.DEBUG_PUSH_CAROUSEL_ENABLED

/**
 * Offers start, stop or dismiss. It returns early when the flag is off or the activity is
 * finishing or destroyed, because a dialog cannot be shown on such an activity.
 */
fun showDebugPushCarouselControls(activity: ComponentActivity, ownerId: String, petId: String) {
    if (!debugPushCarouselEnabled() || activity.isFinishing || activity.isDestroyed) return
    activity.runOnUiThread {
        // Повторная проверка на UI-потоке: activity могла закрыться между
        // постановкой Runnable и фактическим показом диалога.
        if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread

        AlertDialog.Builder(activity)
                .setTitle("Проверка production-пушей")
                .setMessage(
                    "Отправить 8 уведомлений через настоящий Room outbox и production dispatcher? " +
                        "Первое придёт через 2 минуты, остальные — с тем же интервалом.",
                )
                .setPositiveButton("Запустить") { _, _ ->
                        activity.lifecycleScope.launch {
                            // A database is opened for each start and closed in finally, so it is
                            // released even if startDebugPushCarousel throws.
                            val database = GalrenoDatabase.build(activity.applicationContext)
                            try {
                                val started = startDebugPushCarousel(
                                    context = activity.applicationContext,
                                    ownerId = ownerId,
                                    petId = petId,
                                    repository = PetLocalRepository(database),
                                )
                                // Every refused start returns false with its detailed reason
                                // written to the debug event log, so the toast only gives a
                                // generic hint.
                                Toast.makeText(
                                    activity,
                                        if (started) {
                                            "Первый production-пуш запланирован через 2 минуты"
                                        } else {
                                            "Не удалось запустить: проверь разрешение и pending outbox"
                                        },
                                    Toast.LENGTH_LONG,
                                ).show()
                            } finally {
                                database.close()
                            }
                        }
                    }
                .setNeutralButton("Остановить") { _, _ ->
                    stopDebugPushCarousel(activity.applicationContext)
                }
                .setNegativeButton("Не сейчас", null)
                .show()
    }
}

/**
 * Returns true only after a new run is stored and its first step enqueued. Each refusal records an
 * error event and returns false. The only change made before a refusal is marking earlier carousel
 * notifications sent, which happens ahead of the foreign-outbox check.
 */
suspend fun startDebugPushCarousel(
    context: Context,
    ownerId: String,
    petId: String,
    repository: PetLocalRepository,
): Boolean {
    if (!debugPushCarouselEnabled()) {
        recordDebugEvent(
            kind = "error",
            title = "Push-карусель выключена",
            description = "Включи debug build flag.",
        )
        return false
    }

    val appContext = context.applicationContext
    if (!notificationsAllowed(appContext)) {
        recordDebugEvent(
            kind = "error",
            title = "Push-карусель не запущена",
            description = "Нет разрешения на уведомления или системный канал отключён.",
        )
        return false
    }
    // Looks the pet up among this owner's snapshots in Room, so a pet id that belongs to another
    // owner counts as missing.
    if (repository.getPetSnapshots(ownerId).none { snapshot -> snapshot.pet.petId == petId }) {
        recordDebugEvent(
            kind = "error",
            title = "Push-карусель не запущена",
            description = "Активный питомец не найден в Room.",
        )
        return false
    }

    // Помечаем отправленными только хвосты прошлого debug-запуска; production-уведомления не трогаем.
    repository.getUnnotifiedNotifications(ownerId, petId)
        .filter(::isDebugPushCarouselNotification)
        .forEach { stale ->
            repository.markNotificationSent(ownerId, stale, System.currentTimeMillis())
        }

    // Re-read after the cleanup, so only non-carousel rows remain. Any one of them blocks the
    // start, and the logged message asks for them to be delivered first so the order 1 to 8 holds.
    val foreign = repository.getUnnotifiedNotifications(ownerId, petId)
        .filterNot(::isDebugPushCarouselNotification)
    if (foreign.isNotEmpty()) {
        recordDebugEvent(
            kind = "error",
            title = "Push-карусель не запущена",
            description =
                "В production outbox уже есть ${foreign.size} pending-уведомлений. " +
                    "Сначала доставь их, чтобы сохранить порядок 1→8.",
        )
        return false
    }

    // Ends any previous run and its queued steps without logging and without re-enqueuing
    // production sync, because that sync is cancelled on the next lines.
    stopDebugPushCarousel(context, recordEvent = false, restoreProductionSync = false)
    val workManager = WorkManager.getInstance(context)
    // Production sync works are cancelled by unique name for the carousel's lifetime; the public
    // stopDebugPushCarousel brings them back through ProductionSyncScheduler.
    workManager.cancelUniqueWork("galreno-mvp-sync")
    workManager.cancelUniqueWork("galreno-story-sync")
    // A random UUID with its dashes removed is 32 lowercase hex characters, which is exactly the
    // form debugPushTravelRequestKey requires.
    val runId = UUID.randomUUID().toString().replace("-", "")
    val startedAt = System.currentTimeMillis()
    // commit writes synchronously, so the run is stored before step 0 is enqueued and a
    // carouselRunIsActive check made by that step can see it.
    carouselPreferences(context)
        .edit()
        .putString(ActiveRunIdKey, runId)
        .putString(OwnerIdKey, ownerId)
        .putString(PetIdKey, petId)
        .putInt(CurrentStepKey, 0)
        .putLong(StartedAtKey, startedAt)
        .commit()

    // Only step 0 is enqueued here, and it first runs after the initial two-minute delay.
    enqueueDebugPushStep(context, runId, ownerId, petId, 0, startedAt)
    recordDebugEvent(
        kind = "notification",
        title = "Push-карусель запущена",
        description = "8 production-path уведомлений, первое через 2 минуты, затем каждые 2 минуты.",
    )
    return true
}

/**
 * Public stop entry point: it logs an event and restores production sync.
 */
fun stopDebugPushCarousel(context: Context) {
    stopDebugPushCarousel(context, recordEvent = true, restoreProductionSync = true)
}

internal fun stopDebugPushCarousel(
    context: Context,
    recordEvent: Boolean,
    restoreProductionSync: Boolean = true,
) {
    // Clearing the file first means that any step checking carouselRunIsActive afterwards sees its
    // run as inactive.
    carouselPreferences(context).edit().clear().commit()
    // All steps of every run share this tag, so this cancels each queued carousel step regardless
    // of run id.
    WorkManager.getInstance(context).cancelAllWorkByTag(DebugPushCarouselWorkTag)
    if (restoreProductionSync) {
        // Возвращаем production-синхронизацию, отменённую на время карусели.
        ProductionSyncScheduler.enqueue(context.applicationContext)
    }
    if (recordEvent) {
        recordDebugEvent(
            kind = "notification",
            title = "Push-карусель остановлена",
            description = "Все ещё не запущенные шаги отменены.",
        )
    }
}

/**
 * Builds one delayed step request for DebugPushCarouselWorker, passing the run data and the step
 * number as input data.
 */
internal fun enqueueDebugPushStep(
    context: Context,
    runId: String,
    ownerId: String,
    petId: String,
    step: Int,
    startedAt: Long,
) {
    // The step waits for a connected network. With LINEAR backoff the delay grows by one unit per
    // attempt, so retries wait 2, 4, 6 minutes and so on.
    val request =
        OneTimeWorkRequestBuilder<DebugPushCarouselWorker>()
            .setInputData(
                workDataOf(
                    InputRunId to runId,
                    InputOwnerId to ownerId,
                    InputPetId to petId,
                    InputStep to step,
                    InputStartedAt to startedAt,
                ),
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setInitialDelay(DebugPushCarouselIntervalMinutes, TimeUnit.MINUTES)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                DebugPushCarouselIntervalMinutes,
                TimeUnit.MINUTES,
            )
            .addTag(DebugPushCarouselWorkTag)
            .build()
    // Уникальное имя на шаг защищает от двойной постановки при повторе действия. KEEP не
    // заменяет уже поставленный Worker, поэтому шаг не сдвигается.
    WorkManager.getInstance(context)
        .enqueueUniqueWork(
            "$DebugPushCarouselWorkTag-$runId-$step",
            ExistingWorkPolicy.KEEP,
            request,
        )
}

/**
 * Writes the Room rows for one scenario and returns the repository's result. For ScheduledStory
 * only the story is saved and its result returned, and enqueueNotification is not called.
 * TravelReady saves its video asset first, then enqueues the notification. Every other scenario
 * only enqueues the notification, with startedAt passed along.
 */
suspend fun materializeDebugScenario(
    repository: PetLocalRepository,
    ownerId: String,
    petId: String,
    runId: String,
    startedAt: Long,
    scenario: DebugPushCarouselScenario,
): Boolean {
    val notification = debugPushCarouselNotification(scenario, runId)

    // Видео путешествия сохраняется раньше уведомления, чтобы outbox не ссылался на несохранённый артефакт.
    when (scenario) {
        DebugPushCarouselScenario.ScheduledStory -> {
            return repository.saveScheduledStory(
                debugPushCarouselStory(ownerId, petId, runId, startedAt),
            )
        }
        DebugPushCarouselScenario.TravelReady -> {
            repository.saveTravelVideoAsset(debugPushCarouselTravel(ownerId, petId, runId, startedAt))
        }
        else -> Unit
    }
    return repository.enqueueNotification(ownerId, petId, notification, startedAt)
}

/**
 * Keys have the form prefix-runId-step, with step = ordinal + 1. For example, an entry with
 * ordinal 2 and run id abc gets the key debug-push-carousel-abc-3.
 */
fun debugPushCarouselNotification(
    scenario: DebugPushCarouselScenario,
    runId: String,
): LocalCompletionNotification {
    val stableKey = debugPushStableKey(runId, scenario)
    return when (scenario) {
        // The story scenario reuses its artifact id as stableKey and the travel scenario names its
        // saved record in requestId, so the notification points at it; both keys carry the prefix.
        DebugPushCarouselScenario.ScheduledStory -> LocalCompletionNotification(
            kind = LocalNotificationKind.ScheduledStory,
            stableKey = debugPushStoryId(runId),
            title = "Таинственная находка",
            message = DebugStoryText.take(180),
            storyId = debugPushStoryId(runId),
        )
        DebugPushCarouselScenario.TravelReady -> LocalCompletionNotification(
            kind = LocalNotificationKind.TravelReady,
            stableKey = stableKey,
            title = "Я вернулся из путешествия",
            message = "Открой моё новое видео.",
            requestId = debugPushTravelRequestKey(runId),
        )
        // PetReady and the three failure scenarios reuse the production notification builders and
        // pass only the carousel stable key.
        DebugPushCarouselScenario.PetReady -> petReadyNotification(stableKey)
        DebugPushCarouselScenario.OutfitReady -> LocalCompletionNotification(
            kind = LocalNotificationKind.OutfitReady,
            stableKey = stableKey,
            title = "Новый образ готов",
            message = "Загляни к питомцу и посмотри результат.",
        )
        DebugPushCarouselScenario.Proactive -> LocalCompletionNotification(
            kind = LocalNotificationKind.Proactive,
            stableKey = stableKey,
            title = "Сообщение от питомца",
            message =
                "Я нашёл тихую тропинку и сразу подумал о тебе. " +
                    "Как проходит твой день?",
        )
        DebugPushCarouselScenario.CreateFailed -> manualGenerationFailedNotification(
            ManualGenerationKind.Create,
            stableKey,
        )
        DebugPushCarouselScenario.OutfitFailed -> manualGenerationFailedNotification(
            ManualGenerationKind.Outfit,
            stableKey,
        )
        DebugPushCarouselScenario.TravelFailed -> manualGenerationFailedNotification(
            ManualGenerationKind.Travel,
            stableKey,
        )
    }
}

private fun debugPushCarouselStory(
    ownerId: String,
    petId: String,
    runId: String,
    startedAt: Long,
): LocalScheduledStory {
    // Arguments are positional in ScheduledStory's constructor order. The scheduled time is
    // startedAt rendered by Instant.toString as an ISO-8601 UTC string.
    val story = ScheduledStory(
        debugPushStoryId(runId),
        petId,
        "Таинственная находка",
        DebugStoryText,
        "Что сделать с находкой?",
        listOf(
            "Поднять ключ",
            "Осмотреть мост",
            "Позвать друга",
            "Оставить всё как есть",
        ),
        Instant.ofEpochMilli(startedAt).toString(),
        null,
        null,
    )
    return LocalScheduledStory(ownerId, story)
}

private fun debugPushCarouselTravel(
    ownerId: String,
    petId: String,
    runId: String,
    startedAt: Long,
): LocalTravelVideoAsset {
    // requireNotNull throws IllegalArgumentException when the test fixture has no video URL, so
    // TravelReady fails instead of saving an asset without a video.
    val videoUrl = requireNotNull(debugTestPetFixture().generatedMedia.videoUrl)
    // The third argument, debugPushTravelRequestKey(runId), equals the requestId of the
    // TravelReady notification, and that shared value is what links the push to this asset.
    return LocalTravelVideoAsset(
        ownerId,
        petId,
        debugPushTravelRequestKey(runId),
        "debug-push-job-$runId",
        "Тестовое путешествие без генерации",
        "Тихая тропа у старого моста",
        "Питомец вернулся с короткой прогулки и принёс готовое тестовое видео.",
        null,
        videoUrl,
        startedAt,
        startedAt,
        null,
    )
}

private fun debugPushStableKey(
    runId: String,
    scenario: DebugPushCarouselScenario,
): String = "$DebugPushCarouselStablePrefix-$runId-${scenario.ordinal + 1}"

/**
 * Each run has one story id. It is also the story notification's stable key and contains the
 * prefix, so cleanup and the foreign check treat it as carousel output.
 */
private fun debugPushStoryId(runId: String): String = "$DebugPushCarouselStablePrefix-story-$runId"

// Превращает 32-символьный hex runId в строку вида UUID версии 4.
private fun debugPushTravelRequestKey(runId: String): String {
    val hex = runId.lowercase(Locale.ROOT)
    // require throws IllegalArgumentException for anything other than exactly 32 hex digits in
    // either case.
    require(hex.length == 32 && hex.all { it in '0'..'9' || it in 'a'..'f' })
    // The hex characters at index 12 and 16 are dropped and replaced by 4 and 8. For example,
    // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-4def-8123-456789abcdef.
    return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-4" + hex.substring(13, 16) +
        "-8" + hex.substring(17, 20) + "-" + hex.substring(20, 32)
}

/**
 * This is a substring match, so any production key that happened to contain the prefix would also
 * be treated as carousel output.
 */
private fun isDebugPushCarouselNotification(notification: LocalCompletionNotification): Boolean =
    notification.stableKey.contains(DebugPushCarouselStablePrefix)

internal fun carouselPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)

/**
 * Returns true only when the stored run id, owner and pet all equal the arguments and a
 * non-negative start time is stored. After stopDebugPushCarousel clears the file, every field is
 * missing and this returns false.
 */
internal fun carouselRunIsActive(context: Context, runId: String, ownerId: String, petId: String): Boolean {
    val preferences = carouselPreferences(context)
    return preferences.getString(ActiveRunIdKey, null) == runId &&
        preferences.getString(OwnerIdKey, null) == ownerId &&
        preferences.getString(PetIdKey, null) == petId &&
        preferences.getLong(StartedAtKey, -1L) >= 0L
}
