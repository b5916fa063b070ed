/*
 * Keeps one shared, lazily created instance that records log messages in memory, only while
 * logging is enabled, and also sends each one to the Android log at info level. The recorded
 * entries can be read in full, filtered by tag, or cleared.
 */
package sk.quavania.library;

import android.util.Log;

import java.util.ArrayList;

public class Console {
	private static Console instance;
	private boolean loggingEnabled;
	private ArrayList<LogEntry> logEntries = new ArrayList<LogEntry>();
	
	private Console() {
		
	}
	
	public static Console get() {
		if (instance == null) {
			instance = new Console();
		}
		
		return instance;
	}
	
	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}


	public void setLoggingEnabled(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
	}


	public void log(String tag, String text) {
		
		// When logging is disabled, nothing is stored and nothing reaches the Android log.
		if (!isLoggingEnabled()) {
			return;
		}
		
		LogEntry log = new LogEntry();
		log.timestamp = System.currentTimeMillis();
		log.tag = tag;
		log.text = text;
		
		logEntries.add(log);
		
		Log.i(tag, text);
	}
	
	
	public void clearLog() {
		logEntries.clear();
	}
	
	
	/**
	 * Returns the internal list itself, so callers see later additions and clearLog.
	 */
	public ArrayList<LogEntry> getLogEntries() {
		return logEntries;
	}
	
	
	public ArrayList<LogEntry> getLogEntries(String tag) {
		ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
		for (LogEntry entry : logEntries) {
			// Tags must match exactly and case-sensitively, and the entries keep their original
			// order.
			if (entry.tag.equals(tag)) {
				entries.add(entry);  
			}
		}
		return entries;
	}
	
	
	public static class LogEntry {
		long timestamp;
		String tag;
		String text;
		
		public long getTimestamp() {
			return timestamp;
		}

		public String getTag() {
			return tag;
		}

		public String getText() {
			return text;
		}
	}

}
