/*
 * Room converters that store both enums as their constant names, so renaming a constant leaves
 * rows that can no longer be read.
 */
package com.galreno.app.core.database

import androidx.room.TypeConverter

class DatabaseTypeConverters {
    @TypeConverter
    fun pendingCreateStageToStorage(value: PendingCreateStage): String = value.name

    /**
     * valueOf throws IllegalArgumentException for stored text that matches no constant.
     */
    @TypeConverter
    fun pendingCreateStageFromStorage(value: String): PendingCreateStage = PendingCreateStage.valueOf(value)

    @TypeConverter
    fun pendingBackendStateToStorage(value: PendingBackendState): String = value.name

    @TypeConverter
    fun pendingBackendStateFromStorage(value: String): PendingBackendState = PendingBackendState.valueOf(value)
}
