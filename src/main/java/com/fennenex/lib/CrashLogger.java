/*
 * Uncaught-exception handler that writes the throwable's stack trace to a new file in the app's
 * files folder on external storage, named by the current millisecond time with a .stacktrace
 * ending.
 */
package com.fennenex.lib;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        String stackTrace;
        if (throwable != null) {
            throwable.printStackTrace(printWriter);
            stackTrace = stringWriter.toString();
        } else {
            // With no throwable a file is still written, holding the text "test".
            stackTrace = "test";
        }
        printWriter.close();
        String fileName = timestamp + ".stacktrace";
        BufferedWriter writer = null;
        // mkdirs creates the folder when needed; failures while writing or closing are caught and
        // ignored, which can leave no file.
        try {
            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files").mkdirs();
            writer = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files/" + fileName));
            writer.write(stackTrace);
            writer.flush();
        } catch (Exception e) {
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
    }
}
