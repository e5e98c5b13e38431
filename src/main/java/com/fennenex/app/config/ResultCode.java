package com.fennenex.app.config;

/**
 * Result codes of the diary loaders and savers (MonthMesswertHandler, DiaryReader, ParseResult).
 * The failure codes are distinct bits, since save() ORs them into its result; OK is 0.
 * Callers name several codes in more than one way: the aliases below stand for the same value.
 */
public final class ResultCode {

    /** No result set yet (ParseResult's initial value). */
    public static final int DEFAULT = -1;

    /** Success. */
    public static final int OK = 0;
    /**
     * Aliases share one value, so a switch may name only one alias per code; two aliases of the
     * same code as case labels do not compile.
     */
    public static final int SUCCESS = OK;

    /** The month file does not exist yet. */
    public static final int FILE_NOT_FOUND = 1;

    /** The file could not be read; callers show text 5054 with the file name. */
    public static final int READ_ERROR = 2;
    /**
     * LOAD_FAILED, FILE_ACCESS_ERROR and fileError are all READ_ERROR (2), so a save() result
     * holding only WRITE_ERROR (4) does not match them.
     */
    public static final int LOAD_FAILED = READ_ERROR;
    public static final int FILE_ACCESS_ERROR = READ_ERROR;
    public static final int fileError = READ_ERROR;

    /** The file could not be written; InputScreenActivity tests save() results against FILE_ERROR. */
    public static final int WRITE_ERROR = 4;
    /**
     * FILE_ERROR is the write bit, not the read bit: a load failure does not match a test against
     * FILE_ERROR.
     */
    public static final int FILE_ERROR = WRITE_ERROR;

    /** External storage (SD card) is not mounted. */
    public static final int STORAGE_NOT_MOUNTED = 8;
    public static final int STORAGE_NOT_READY = STORAGE_NOT_MOUNTED;
    public static final int SD_CARD_NOT_READY = STORAGE_NOT_MOUNTED;
    public static final int SD_NOT_READY = STORAGE_NOT_MOUNTED;
    public static final int NO_SD_CARD = STORAGE_NOT_MOUNTED;
    public static final int SD_CARD_MISSING = STORAGE_NOT_MOUNTED;
    public static final int sdCardNotReady = STORAGE_NOT_MOUNTED;
    public static final int cardNotReady = STORAGE_NOT_MOUNTED;

    /** The data directory on the SD card could not be created. */
    public static final int DIRECTORY_NOT_CREATED = 16;
    /**
     * A separate bit from STORAGE_NOT_MOUNTED (8), so one OR-ed save() result can carry both, for
     * example 24.
     */
    public static final int STORAGE_UNAVAILABLE = DIRECTORY_NOT_CREATED;
    public static final int SD_CARD_UNAVAILABLE = DIRECTORY_NOT_CREATED;
    public static final int SD_UNAVAILABLE = DIRECTORY_NOT_CREATED;
    public static final int SD_CARD_ERROR = DIRECTORY_NOT_CREATED;
    public static final int sdCardUnavailable = DIRECTORY_NOT_CREATED;
    public static final int cardNotFound = DIRECTORY_NOT_CREATED;

    /** A general error while reading a range (DiaryReader, SummaryBuilder). */
    public static final int ERROR = 32;

    /** Success, but nothing had to be changed. */
    public static final int OK_NO_CHANGES = 64;

    /**
     * Holds constants only and is never instantiated.
     */
    private ResultCode() {
    }
}
