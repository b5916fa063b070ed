/*
 * Writes text to files named with a timestamp in a directory on external storage, and formats
 * times in GMT. Only the three-argument log with override set to true reaches logToFile. The
 * two-argument log and append have empty bodies, so log(output) and the appendStart/appendStop
 * helpers write nothing.
 */
package sk.quavania.library.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogToFile {
	
	private static final String DIR_NAME = "quavania_log";
	public static final String LOG_FILE_NAME = "log";
	
	public static void log(String output) {
		// Passes an empty suffix to the two-argument overload, which does nothing.
		log("", output);
	}
	
	
	public static void log(String suffix, String output, boolean override) {
		if (!override) {
			return;
		}
		logToFile(suffix, output);
	}
	
	
	// Writing to file is disabled here; only the override variant writes.
	public static void log (String suffix, String output) {
	}


	private static void logToFile(String suffix, String output) {
		File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The file name is the GMT timestamp in yyyy-MM-dd-HH-mm-ss form, then "-", the suffix and
		// ".txt". With an empty suffix the name ends in "-.txt". A second call within the same
		// second gets the same name and replaces that file.
		File f = new File(dir, getDateAndTime() + "-" + suffix + ".txt");
		try {
			PrintWriter writer = new PrintWriter(f);
			writer.print(output);
			// If the file cannot be opened, the FileNotFoundException is caught, its stack trace
			// is printed and no text is written.
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	private static String getDateAndTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date());
	}
	
	
	// Appending is disabled; this is a no-op.
	public static void append(String fileName, String text, boolean autoTimeMark) {
	}
	
	
	/**
	 * Formats the millisecond difference as a time counted from the epoch in GMT. For example,
	 * 65,250 ms gives "01:05:250". Because there is no hour field, any span of an hour or more
	 * wraps around.
	 */
	public static String getTimeInterval(Date start, Date end) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss:SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(end.getTime() - start.getTime()));
	}
	
	public static String getTimeMark() {
		return "[" + getTime() + "] ";
	}
	
	public static String getTime() {
	    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS");
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return sdf.format(new Date());
	}
	
	/**
	 * These markers go through append, which is empty, so no file receives them.
	 */
	public static void appendStartApp() {
		String text = " Spuštění aplikace\n";
		append(LOG_FILE_NAME, text, true);
	}
	
	public static void appendStartLoging() {
		String text = "==============================================\nLogování zapnuto\n";
		append(LOG_FILE_NAME, text, true);
	}
	
	public static void appendStopLoging() {
		String text = "==============================================\nLogování vypnuto\n";
		append(LOG_FILE_NAME, text, true);
	}
}
