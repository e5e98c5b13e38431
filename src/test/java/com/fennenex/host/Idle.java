package com.fennenex.host;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waiting for the app's background threads, which post their results to the main looper. */
public final class Idle {

    private Idle() {
    }

    /**
     * Runs the main looper until the condition holds; after 30 s fails, naming the dialogs shown and
     * printing the app's threads still running.
     */
    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline, as the work being waited for runs on real background threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    // Only threads with a frame in com.fennenex.lib are printed, which leaves out
                    // the runtime's own threads.
                    if (Arrays.toString(t.getValue()).contains("com.fennenex.lib")) {
                        System.out.println("still running: " + t.getKey() + " " + Arrays.toString(t.getValue()));
                    }
                }
                throw new AssertionError("timed out; dialogs " + ShadowDialog.getShownDialogs());
            }
            ShadowLooper.idleMainLooper();
            try {
                // Gives the background threads time to post before the condition is checked again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
