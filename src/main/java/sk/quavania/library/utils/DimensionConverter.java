/*
 * stringToDimension matches the string against one pattern and maps its unit, ignoring case, to a
 * TypedValue unit. TypedValue.applyDimension then converts the number using the given metrics.
 */
package sk.quavania.library.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a dimension string such as "12px", "10dp", "14sp", "9pt", "1in" or "5mm" into pixels.
 */
public class DimensionConverter {

	/**
	 * Group 1 is the number: an optional minus sign with digits and an optional fraction, or a
	 * bare fraction such as ".5". Group 3 is the letters of the unit. Spaces around either are
	 * allowed, so " -1.5 DP " matches.
	 */
	private static final Pattern DIMENSION_PATTERN = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?|-?\\.\\d+)\\s*([a-zA-Z]+)\\s*$");

	private static final HashMap<String, Integer> UNITS = new HashMap<>();

	static {
		UNITS.put("px", TypedValue.COMPLEX_UNIT_PX);
		UNITS.put("dp", TypedValue.COMPLEX_UNIT_DIP);
		UNITS.put("dip", TypedValue.COMPLEX_UNIT_DIP);
		UNITS.put("sp", TypedValue.COMPLEX_UNIT_SP);
		UNITS.put("pt", TypedValue.COMPLEX_UNIT_PT);
		UNITS.put("in", TypedValue.COMPLEX_UNIT_IN);
		UNITS.put("mm", TypedValue.COMPLEX_UNIT_MM);
	}

	/**
	 * Throws NumberFormatException for anything that is not a number followed by a known unit.
	 */
	public static float stringToDimension(String dimension, DisplayMetrics metrics) {
		Matcher matcher = DIMENSION_PATTERN.matcher(dimension);
		if (!matcher.matches()) {
			throw new NumberFormatException("Not a dimension: " + dimension);
		}

		// Locale.US keeps the lowercasing the same on every device locale, so "IN" still becomes
		// "in".
		Integer unit = UNITS.get(matcher.group(3).toLowerCase(Locale.US));
		if (unit == null) {
			throw new NumberFormatException("Unknown unit in " + dimension);
		}

		// Example: "10dp" with a display density of 2 gives 20 pixels.
		return TypedValue.applyDimension(unit, Float.parseFloat(matcher.group(1)), metrics);
	}
}
