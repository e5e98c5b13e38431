/*
 * Writes diagnostic text, either the current thread's stack trace or an error message, to Logcat
 * and appends it with a timestamp to a log file in the app's external files directory. Each static
 * entry point checks its filter constant first and returns before any output when that filter is
 * null. The singleton only creates the directory, while the writer reopens the file by its full
 * path on every call.
 */
package com.fennenex.lib;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;

public final class AppLogger {
	
	private static AppLogger instance;
	private File logDirectory;
	
	// null disables logging; a filter longer than 2 chars only lets ";Name;" entries it contains through
	private final static String stackTraceFilter = null;
	private final static String logFilter = null;
	
	private AppLogger() {
		logDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files");
		if (!logDirectory.exists()) {
			logDirectory.mkdirs();
		}
	}
	
	public static AppLogger getInstance() {
		if (instance == null) {
			instance = new AppLogger();
		}
		return instance;
	}
	
	public static void logStackTrace(String logger) {
		if (stackTraceFilter == null) {
			return;
		}
		if (stackTraceFilter.length() > 2) {
			if (stackTraceFilter.indexOf(";" + logger + ";") == -1) {
				return;
			}
		}
		// Every frame the call returns goes on its own CRLF-terminated line, and a dashed line
		// closes the block.
		StackTraceElement[] arrayElements = java.lang.Thread.currentThread().getStackTrace();
		StringBuffer sb = new StringBuffer(); 
		for (StackTraceElement se : arrayElements) {
			sb.append(se.toString());  
		    sb.append("\r\n"); 
		}
		sb.append("-------------------------------------------------\r\n");
		writeToLogFile(sb.toString());
	}
	
	public static void logError(String logger, String message) {
		if (logFilter == null) {
			return;
		}
		if (logFilter.length() > 2) {
			if (logFilter.indexOf(";" + logger + ";") == -1) {
				return;
			}
		}
		Log.e(logger, message);
		writeToLogFile(logger + " - " + message);
	}
	
	private static void writeToLogFile(String message) {
		BufferedWriter out = null;
		// Append mode keeps earlier entries, and any exception while writing is swallowed instead
		// of reaching the caller.
		String output = new Timestamp(System.currentTimeMillis()).toString() + ": " + message + "\n";
		try {
			FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files/logfile.log", true);
			out = new BufferedWriter(writer);
			out.append(output);
			out.flush(); 
		} catch (Exception e) {
			// Ignore
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				// Ignore
			}
		}
	}
}
