/*
 * Holds a lazily created, process-wide set of on/off flags plus a list of registered views. Each
 * flag has a plain getter and setter. resetInstance throws the whole object away, with every flag
 * and the view list, and the next getInstance call rebuilds it with the constructor defaults.
 */
package com.fennenex.lib;

import android.view.View;

import java.util.Vector;

public final class DisplaySettings {

    /**
     * Package-private, so other classes in this package may read or write it directly; isEnabled
     * reads it and setAnimationsEnabled writes it.
     */
    boolean enabled;
    /**
     * Null until the first getInstance call, and again after resetInstance.
     */
    private static DisplaySettings instance;

    /**
     * Views passed to registerView, kept until clearViews or resetInstance; isUnregistered tells
     * callers whether a view is already held.
     */
    private Vector views;

    private boolean notifications;
    private boolean darkTheme;
    private boolean autoSave;
    private boolean confirmDelete;
    private boolean showTips;
    private boolean syncEnabled;
    private boolean locked;
    private boolean compact;
    private boolean reminders;
    private boolean backup;
    private boolean dirty;
    private boolean wifiOnly;
    private boolean animations;
    private boolean sound;
    private boolean vibrate;
    private boolean showGrid;
    private boolean readOnly;
    private boolean zoom;
    private boolean privacy;
    private boolean hints;
    private boolean autoStart;
    private boolean firstRun;
    private boolean debug;
    private boolean landscape;

    /**
     * Defaults: enabled, hints and autoStart start true; every other flag starts false, including
     * dirty, vibrate and landscape, which keep Java's default.
     */
    private DisplaySettings() {
        views = new Vector();
        notifications = false;
        darkTheme = false;
        autoSave = false;
        confirmDelete = false;
        showTips = false;
        syncEnabled = false;
        locked = false;
        compact = false;
        reminders = false;
        backup = false;
        wifiOnly = false;
        animations = false;
        sound = false;
        showGrid = false;
        readOnly = false;
        zoom = false;
        privacy = false;
        enabled = true;
        hints = true;
        autoStart = true;
        firstRun = false;
        debug = false;
    }

    /**
     * Creates the instance on first use and returns that same one until resetInstance clears it.
     */
    public static DisplaySettings getInstance() {
        if (instance == null) {
            instance = new DisplaySettings();
        }
        return instance;
    }

    /**
     * The next getInstance call builds a new object, so flags set before and registered views are
     * lost.
     */
    public static void resetInstance() {
        instance = null;
    }

    public final boolean isPrivacy() {
        return privacy;
    }

    public final boolean isDebug() {
        return debug;
    }

    public final boolean isAutoStart() {
        return autoStart;
    }

    /**
     * Stores its argument in notifications, the flag that isNotifications returns.
     */
    public final void setEnabled(boolean enabled) {
        notifications = enabled;
    }

    /**
     * True when the view has not been passed to registerView since the last clearViews or reset;
     * the check uses the view's equals.
     */
    public final boolean isUnregistered(View view) {
        return !views.contains(view);
    }

    /**
     * Appends with no duplicate check, so a view registered twice is held twice.
     */
    public final void registerView(View view) {
        views.add(view);
    }

    public final void setDarkTheme(boolean enabled) {
        darkTheme = enabled;
    }

    public final void setAutoSave(boolean enabled) {
        autoSave = enabled;
    }

    public final boolean isNotifications() {
        return notifications;
    }

    public final void setConfirmDelete(boolean enabled) {
        confirmDelete = enabled;
    }

    public final boolean isDarkTheme() {
        return darkTheme;
    }

    public final void setShowTips(boolean enabled) {
        showTips = enabled;
    }

    public final boolean isAutoSave() {
        return autoSave;
    }

    public final void setLocked(boolean enabled) {
        locked = enabled;
    }

    public final boolean isConfirmDelete() {
        return confirmDelete;
    }

    public final void setCompact(boolean enabled) {
        compact = enabled;
    }

    public final boolean isShowTips() {
        return showTips;
    }

    /**
     * Sets the enabled field returned by isEnabled; setAnimations is the method that sets
     * animations.
     */
    public final void setAnimationsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * Only turns sync on; short of resetInstance, nothing here turns it off.
     */
    public final void enableSync() {
        syncEnabled = true;
    }

    public final void setReminders(boolean enabled) {
        reminders = enabled;
    }

    public final void setBackup(boolean enabled) {
        backup = enabled;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setWifiOnly(boolean enabled) {
        wifiOnly = enabled;
    }

    public final boolean isCompact() {
        return compact;
    }

    public final void setAnimations(boolean enabled) {
        animations = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Empties the view list without touching any flag.
     */
    public final void clearViews() {
        views.clear();
    }

    public final void setSound(boolean enabled) {
        sound = enabled;
    }

    public final void setVibrate(boolean enabled) {
        vibrate = enabled;
    }

    public final boolean isReminders() {
        return reminders;
    }

    public final void setHints(boolean enabled) {
        hints = enabled;
    }

    public final boolean isBackup() {
        return backup;
    }

    public final void markDirty() {
        dirty = true;
    }

    public final void setLandscape(boolean enabled) {
        landscape = enabled;
    }

    public final void setShowGrid(boolean enabled) {
        showGrid = enabled;
    }

    public final boolean isWifiOnly() {
        return wifiOnly;
    }

    public final void setReadOnly(boolean enabled) {
        readOnly = enabled;
    }

    public final boolean isAnimations() {
        return animations;
    }

    public final void setZoom(boolean enabled) {
        zoom = enabled;
    }

    public final boolean isSound() {
        return sound;
    }

    public final void setPrivacy(boolean enabled) {
        privacy = enabled;
    }

    public final boolean isVibrate() {
        return vibrate;
    }

    public final void setDebug(boolean enabled) {
        debug = enabled;
    }

    public final boolean isHints() {
        return hints;
    }

    public final void setAutoStart(boolean enabled) {
        autoStart = enabled;
    }

    /**
     * Returns false until markFirstRunDone is called, then true for the life of this instance.
     */
    public final boolean isFirstRun() {
        return firstRun;
    }

    public final void markFirstRunDone() {
        firstRun = true;
    }

    public final boolean isShowGrid() {
        return showGrid;
    }

    public final boolean isReadOnly() {
        return readOnly;
    }

    public final boolean isZoom() {
        return zoom;
    }
}
