package com.galreno.app

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire listener: gives the test JVM a default uncaught-exception handler that prints the
 * throwable. SanitizedCrashReporter, which MainActivity installs, ends the process when it finds no
 * earlier handler; with this one it hands a stray background failure on instead of ending the run.
 */
class UncaughtExceptionLogger : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            System.err.println("Uncaught exception in thread ${thread.name}:")
            throwable.printStackTrace()
        }
    }
}
