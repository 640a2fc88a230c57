/*
 * Load, save and clear each run on the IO dispatcher inside that lock and report I/O and parse
 * trouble as result values rather than exceptions. AtomicFile writes mean a reader sees the old or
 * the new contents, never a half-written file.
 */
package com.galreno.app.core.auth

import android.content.Context
import android.util.AtomicFile
import com.galreno.app.core.model.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * The session stored as JSON in one atomically replaced file in the app's no-backup directory;
 * every repository of the process takes the same lock around it.
 */
fun androidSessionRepository(context: Context): SessionRepository =
    FileSessionRepository(AtomicFile(File(context.applicationContext.noBackupFilesDir, "galreno-session.json")))

private class FileSessionRepository(private val file: AtomicFile) : SessionRepository {
    override suspend fun load(): SessionLoadResult = withContext(Dispatchers.IO) {
        synchronized(FileSessionRepository::class.java) {
            try {
                // A file that reads but does not parse is thrown as corrupt, so the catch below
                // maps it to Corrupt rather than Success.
                val session = StrictSessionJsonParser.parse(file.readFully()) ?: throw SessionStorageCorruptException()
                SessionLoadResult.Success(session)
            } catch (e: FileNotFoundException) {
                // Caught before IOException, its supertype, so a missing file counts as Empty, not
                // Failure.
                SessionLoadResult.Empty
            } catch (e: SessionStorageCorruptException) {
                SessionLoadResult.Corrupt
            } catch (e: IOException) {
                SessionLoadResult.Failure
            }
        }
    }

    override suspend fun save(session: Session): SessionMutationResult = withContext(Dispatchers.IO) {
        synchronized(FileSessionRepository::class.java) {
            val output = try {
                file.startWrite()
            } catch (e: IOException) {
                return@withContext SessionMutationResult.Failure
            }
            try {
                output.write(sessionJson(session))
                file.finishWrite(output)
                SessionMutationResult.Success
            } catch (e: IOException) {
                // Discards the partial new file, leaving the previously stored session in place.
                file.failWrite(output)
                SessionMutationResult.Failure
            }
        }
    }

    override suspend fun clear(): SessionMutationResult = withContext(Dispatchers.IO) {
        synchronized(FileSessionRepository::class.java) {
            file.delete()
            // delete returns nothing, so success is read off whether the base file remains;
            // clearing an absent session is also Success.
            if (file.baseFile.exists()) SessionMutationResult.Failure else SessionMutationResult.Success
        }
    }
}
