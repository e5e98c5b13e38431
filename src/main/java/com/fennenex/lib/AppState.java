package com.fennenex.lib;

/**
 * State of the running app as a whole.
 */
public final class AppState {

    /**
     * Created eagerly; one instance for the whole process.
     */
    private static final AppState instance = new AppState();

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    /**
     * Whether the app has started: an activity, service or context has been handed to
     * ContextHolder, which the loaders and stores reach through it.
     */
    public boolean isInitialized() {
        // Any context counts; null means nothing has been handed to ContextHolder yet.
        return ContextHolder.getAnyContext() != null;
    }
}
