/*
 * Runs one step of a debug push carousel as a WorkManager job. It reads the run, owner, pet, step
 * and start time from input data, writes the scenario for that step into the local database, then
 * sends pending notifications through the production dispatcher. After a complete dispatch it
 * stores the next step in carousel preferences and enqueues the next worker, so steps run one
 * after another. When the debug flag is off, it clears the carousel preferences and enqueues
 * production sync instead.
 */
package com.galreno.app.debugmenu

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galreno.app.core.background.AndroidLocalNotificationEmitter
import com.galreno.app.core.background.CompletionNotificationDispatchResult
import com.galreno.app.core.background.CompletionNotificationDispatcher
import com.galreno.app.core.background.ProductionSyncScheduler
import com.galreno.app.core.background.notificationsAllowed
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.PetLocalRepository
import java.util.concurrent.CancellationException

class DebugPushCarouselWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // The disabled path returns success so WorkManager does not retry it, and commit clears
        // the preferences before production sync is enqueued.
        if (!debugPushCarouselEnabled()) {
            carouselPreferences(applicationContext).edit().clear().commit()
            ProductionSyncScheduler.enqueue(applicationContext)
            return Result.success()
        }
        // A missing identifier or an out-of-range step fails permanently. The step defaults to -1,
        // which getOrNull turns into null.
        val runId = inputData.getString("run_id") ?: return Result.failure()
        val ownerId = inputData.getString("owner_id") ?: return Result.failure()
        val petId = inputData.getString("pet_id") ?: return Result.failure()
        val step = inputData.getInt(KEY_STEP, -1)
        val startedAt = inputData.getLong("started_at", -1L)
        val scenario = debugPushCarouselSequence.getOrNull(step) ?: return Result.failure()
        // With no start time, or when carouselRunIsActive reports false, the step ends with
        // success, so it is neither retried nor recorded.
        if (startedAt < 0 || !carouselRunIsActive(applicationContext, runId, ownerId, petId)) {
            return Result.success()
        }
        // The database is closed in finally on every path, including the failure return inside
        // try.
        val database = GalrenoDatabase.build(applicationContext)
        return try {
            val repository = PetLocalRepository(database)
            val materialized = materializeDebugScenario(
                repository,
                ownerId,
                petId,
                runId,
                startedAt,
                scenario
            )
            if (!materialized) {
                recordDebugEvent(
                    "error",
                    "Push ${step + 1}/8 не подготовлен",
                    scenario.label
                )
                // A scenario that could not be prepared stops the whole carousel and fails this
                // step without a retry.
                stopDebugPushCarousel(applicationContext, false)
                return Result.failure()
            }
            when (dispatchProductionNotifications(repository, ownerId, petId)) {
                CompletionNotificationDispatchResult.Complete -> {
                    recordDebugEvent(
                        "notification",
                        "Push ${step + 1}/8 отправлен",
                        scenario.label
                    )
                    scheduleNextStep(runId, ownerId, petId, step, startedAt)
                    Result.success()
                }
                // Both outcomes retry the same step with the same input, so the stored step only
                // advances after a complete dispatch.
                CompletionNotificationDispatchResult.PermissionBlocked,
                CompletionNotificationDispatchResult.Retry -> Result.retry()
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            recordDebugEvent("error", "Push ${step + 1}/8 будет повторён", exception.javaClass.simpleName)
            Result.retry()
        } finally {
            database.close()
        }
    }

    /**
     * Each notification that is sent is marked with the wall-clock time of that send.
     */
    private suspend fun dispatchProductionNotifications(
        repository: PetLocalRepository,
        ownerId: String,
        petId: String
    ): CompletionNotificationDispatchResult = CompletionNotificationDispatcher(
        { applicationContext.notificationsAllowed() },
        repository::getUnnotifiedNotifications,
        AndroidLocalNotificationEmitter(applicationContext),
        { notificationOwnerId, notification ->
            repository.markNotificationSent(notificationOwnerId, notification, System.currentTimeMillis())
        }
    ).dispatch(ownerId, petId)

    private fun scheduleNextStep(
        runId: String,
        ownerId: String,
        petId: String,
        currentStep: Int,
        startedAt: Long
    ) {
        // Checked again because the run may have stopped while this step was dispatching.
        if (!carouselRunIsActive(applicationContext, runId, ownerId, petId)) return
        val nextStep = currentStep + 1
        // Example: with eight entries, finishing step 7 gives nextStep 8. The active run id is
        // removed, current_step becomes 8, and production sync is enqueued.
        if (nextStep >= debugPushCarouselSequence.size) {
            carouselPreferences(applicationContext)
                .edit()
                .remove("active_run_id")
                .putInt("current_step", debugPushCarouselSequence.size)
                .commit()
            ProductionSyncScheduler.enqueue(applicationContext)
            recordDebugEvent(
                "notification",
                "Push-карусель завершена",
                "Отправлены все ${debugPushCarouselSequence.size} уведомлений."
            )
            return
        }
        // The next step is committed before its worker is enqueued.
        carouselPreferences(applicationContext)
            .edit()
            .putInt("current_step", nextStep)
            .commit()
        enqueueDebugPushStep(applicationContext, runId, ownerId, petId, nextStep, startedAt)
    }

    private companion object {
        const val KEY_STEP = "step"
    }
}
