package sk.quavania.library.utils;

import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Tag handler for Html.fromHtml. It keeps state between calls, so one instance should serve one
 * parse. Div ranges and span ranges live on separate stacks; strike shares the span stack, so span
 * and strike must close in the reverse order they opened.
 */
public class TextViewTagHandler implements Html.TagHandler {
	boolean listFirst = true;
	Stack<SpanRange> divs = new Stack<>();
	Stack<SpanRange> spans = new Stack<>();

	@Override
	public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
		// Tag names match case-insensitively; tags not listed here have no effect.
		if (tag.equalsIgnoreCase("ul")) {
			handleUl(opening, tag, output, xmlReader);

		} else if (tag.equalsIgnoreCase("li")) {
			handleLi(opening, tag, output, xmlReader);

		} else if (tag.equalsIgnoreCase("divv")) {
			handleDivv(opening, tag, output, xmlReader);

		} else if (tag.equalsIgnoreCase("span")) {
			handleSpan(opening, tag, output, xmlReader);

		} else if (tag.equalsIgnoreCase("brr")) {
			handleBrr(opening, tag, output, xmlReader);

		} else if (tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s")){
            handleStrike(opening, tag, output, xmlReader);
        }
	}

	/**
	 * Handle ul tag
	 *
	 */
	private void handleUl(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (opening) {
			// Both the opening and the closing tag add a newline, keeping the list apart from the
			// text before and after it.
			output.append("\n");
		} else {
			output.append("\n");
		}
	}

	/**
	 * Handle li tag
	 *
	 */
	private void handleLi(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// prevEndChar stays 0 on empty output, so the very first bullet is preceded by a newline.
		char prevEndChar = 0;
		if (output.length() > 0) {
			prevEndChar = output.charAt(output.length() - 1);
		}

		// bullet is added on every other call, i.e. on the opening tag
		if (listFirst) {
			if (prevEndChar == '\n') {
				output.append("\t• ");
			} else {
				output.append("\n\t• ");
			}
			listFirst = false;
		} else {
			listFirst = true;
		}
	}

	/**
	 * Handle divv tag
	 */
	private void handleDivv(boolean opening, String tag, Editable output, XMLReader xmlReader)  {
		try {
			handleDivvInter(opening, tag, output, xmlReader);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle Divv
	 *
	 * @param opening Opening or closing tag
	 * @param tag Tag name
	 * @param output String builder object
	 * @param xmlReader xml reader
	 * @throws NoSuchFieldException Reflection exeption
	 * @throws IllegalAccessException Reflection exeption
	 * @throws IllegalArgumentException Reflection exeption
	 */
	private void handleDivvInter(boolean opening, String tag, Editable output, XMLReader xmlReader) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
		if (opening) {
			// get data from reader
			SpanRange divRange = new SpanRange();

			// prepare layout
			if (output.length() > 0) {
				// A div starts on a new line, except at the very start of the output.
				output.append("\n");
			}

			// get element data
			String attr = null;
			String[] data = getAttributes(xmlReader);
			if (data != null) {
				// The attribute array holds five strings per attribute (URI, local name, qualified
				// name, type, value), so index 4 is the value of the element's first attribute.
				attr = data[4];
			}

			if (attr != null) {
				String[] attributes = attr.replaceAll(" ", "").split(";");

				for (int i = 0; i < attributes.length; i++) {
					String attribute = attributes[i];
					// Each declaration is matched by prefix; "background-color" does not start
					// with "color", so the two never mix.
					if (attribute != null && attribute.startsWith("font-size")) {
						divRange.size = getSize(attribute);
					}
					if (attribute != null && attribute.startsWith("color")) {
						divRange.color = getColor(attribute);
					}
					if (attribute != null && attribute.startsWith("background-color")) {
						divRange.backgroundColor = getBackgroundColor(attribute);
					}
				}
			}

			// The range starts after the newline added above, so the line break itself is not
			// styled.
			divRange.startIndex = output.length();
			divs.push(divRange);
		} else {
			// A closing tag whose opening failed, so that nothing was pushed, adds no span.
			if (divs.size() == 0) {
				return;
			}
			SpanRange divRange = divs.pop();
			// The range is half-open [start, stop). A span is added only for a field that is
			// non-zero and only when the element enclosed text, so a color that parses to 0 or a
			// failed size conversion adds nothing.
			divRange.stopIndex = output.length();

			char prevEndChar = 0;
			if (output.length() > 0) {
				prevEndChar = output.charAt(output.length() - 1);
			}

			// add span
			if (divRange.color != 0 && divRange.startIndex < divRange.stopIndex) {
				output.setSpan(new ForegroundColorSpan(divRange.color), divRange.startIndex, divRange.stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (divRange.size != 0 && divRange.startIndex < divRange.stopIndex) {
				output.setSpan(new AbsoluteSizeSpan(divRange.size, true), divRange.startIndex, divRange.stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (divRange.backgroundColor != 0 && divRange.startIndex < divRange.stopIndex) {
				output.setSpan(new BackgroundColorSpan(divRange.backgroundColor), divRange.startIndex, divRange.stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Handle span tag
	 */
	private void handleSpan(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		try {
			handleSpanInter(opening, tag, output, xmlReader);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle span tag
	 *
	 * @throws NoSuchFieldException Reflection exeption
	 * @throws IllegalAccessException Reflection exeption
	 * @throws IllegalArgumentException Reflection exeption
	 */
	private void handleSpanInter(boolean opening, String tag, Editable output, XMLReader xmlReader) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
		if (opening) {
			// get data from reader
			SpanRange spanRange = new SpanRange();

			// get element data
			String attr = null;
			String[] data = getAttributes(xmlReader);
			if (data != null) {
				attr = data[4];
			}

			if (attr != null) {
				String[] attributes = attr.replaceAll(" ", "").split(";");

				for (int i = 0; i < attributes.length; i++) {
					String attribute = attributes[i];
					if (attribute != null && attribute.startsWith("font-size")) {
						spanRange.size = getSize(attribute);
					}
					if (attribute != null && attribute.startsWith("color")) {
						spanRange.color = getColor(attribute);
					}
					if (attribute != null && attribute.startsWith("background-color")) {
						spanRange.backgroundColor = getBackgroundColor(attribute);
					}
				}
			}

			spanRange.startIndex = output.length();
			spans.push(spanRange);
		} else {
			// A closing tag with no open entry is ignored and adds no span.
			if (spans.size() == 0) {
				// there is something wrong with span tags
				// not ok
				return;
			}
			SpanRange spanRange = spans.pop();
			spanRange.stopIndex = output.length();

			// add span
			if (spanRange.color != 0 && spanRange.startIndex < spanRange.stopIndex) {
				output.setSpan(new ForegroundColorSpan(spanRange.color), spanRange.startIndex, spanRange.stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (spanRange.size != 0 && spanRange.startIndex < spanRange.stopIndex) {
				output.setSpan(new AbsoluteSizeSpan(spanRange.size, true), spanRange.startIndex, spanRange.stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (spanRange.backgroundColor != 0 && spanRange.startIndex < spanRange.stopIndex) {
				output.setSpan(new BackgroundColorSpan(spanRange.backgroundColor), spanRange.startIndex, spanRange.stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Read the attribute data of the current element from the parser via reflection
	 *
	 * @param xmlReader xml reader
	 * @throws NoSuchFieldException Reflection exeption
	 * @throws IllegalAccessException Reflection exeption
	 * @throws IllegalArgumentException Reflection exeption
	 */
	private String[] getAttributes(XMLReader xmlReader) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
		// Reads private fields of the TagSoup parser that Html uses. If a field is missing, the
		// exception reaches the handle method, which prints it and the element gets no styling.
		Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
		elementField.setAccessible(true);
		Object element = elementField.get(xmlReader);
		Field attsField = element.getClass().getDeclaredField("theAtts");
		attsField.setAccessible(true);
		Object atts = attsField.get(element);
		Field dataField = atts.getClass().getDeclaredField("data");
		dataField.setAccessible(true);
		String[] data = (String[]) dataField.get(atts);
		Field lengthField = atts.getClass().getDeclaredField("length");
		lengthField.setAccessible(true);

		return data;
	}

	/**
	 * Get size from attribute string
	 *
	 * @param attr String attribute
	 * @return Size in int
	 */
	private int getSize(String attr) {
		String sizeStr;
		int fsIndex = attr.indexOf("font-size:");
		int endIndex = attr.indexOf(";", fsIndex);
		if (endIndex < 0) {
			endIndex = attr.length();
		}
		// The value is everything after "font-size:" up to the next ';' or the end of the string.
		sizeStr = attr.substring(fsIndex + "font-size:".length(), endIndex);

		String dimension = sizeStr.trim();
		// em and % are scaled against a 16px base: "1.5em" becomes "24.0px", and "150%" becomes
		// 1.5 × 16 = "24.0px". "12pt" becomes "12.0px". Units such as "px" go to the converter as
		// written.
		if (dimension.contains("em")) {
			dimension = dimension.replaceAll("em", "");
			float size = Float.valueOf(dimension);
			float baseSize = 16;
			size *= baseSize;
			dimension = String.valueOf(size) + "px";
		} else if (dimension.contains("%")) {
			dimension = dimension.replaceAll("%", "");
			float size = Float.valueOf(dimension) / 100;
			float baseSize = 16;
			size *= baseSize;
			dimension = String.valueOf(size) + "px";
		} else if (dimension.contains("pt")) {
			dimension = dimension.replaceAll("pt", "");
			float size = Float.valueOf(dimension);
			double baseSize = 1;
			dimension = String.valueOf(baseSize * size) + "px";
		}

		try {
			// A value the converter cannot parse yields 0, which later means no size span.
			return (int) DimensionConverter.stringToDimension(dimension, Resources.getSystem().getDisplayMetrics());
		} catch (NumberFormatException exception) {
			Log.i("Test", "Unable to convert " + dimension + " to number");
			return 0;
		}
	}

	/**
	 * Get color from attribute string
	 *
	 * @param attr String attribute
	 * @return Parsed color
	 */
	private int getColor(String attr) {
		String colorStr;
		int colorIndex = attr.indexOf("color:");
		int endIndex = attr.indexOf(";", colorIndex);
		if (endIndex < 0) {
			endIndex = attr.length();
		}
		// Extraction works the same way as in getSize; callers only pass declarations starting
		// with "color", so indexOf finds that prefix.
		colorStr = attr.substring(colorIndex + "color:".length(), endIndex);

		String color = colorStr.trim();
		return Utils.getColorFromHtml(color);
	}

	/**
	 * Get background color from attribute string
	 *
	 * @param attr String attribute
	 * @return Parsed color
	 */
	private int getBackgroundColor(String attr) {
		String colorStr;
		int colorIndex = attr.indexOf("background-color:");
		int endIndex = attr.indexOf(";", colorIndex);
		if (endIndex < 0) {
			endIndex = attr.length();
		}
		colorStr = attr.substring(colorIndex + "background-color:".length(), endIndex);

		String color = colorStr.trim();
		return Utils.getColorFromHtml(color);
	}

	/**
	 * Handle brr tag
	 *
	 */
	private void handleBrr(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (opening) {
			// Only the opening tag adds a line break; the closing tag adds nothing.
			output.append("\n");
		}
	}

    /**
     * Handle strike and s tag
     *
     */
    private void handleStrike(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        try {
            handleStrikeInter(opening, tag, output, xmlReader);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle strike and s tag
     *
     */
    private void handleStrikeInter(boolean opening, String tag, Editable output, XMLReader xmlReader) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
        // Strike reads no attributes, and on close its span is always added, even for an empty
        // range.
        if (opening) {
            SpanRange spanRange = new SpanRange();

            spanRange.startIndex = output.length();
            spans.push(spanRange);
        } else {
            if (spans.size() == 0) {
                // there is something wrong with span tags
                // not ok
                return;
            }
            SpanRange spanRange = spans.pop();
            spanRange.stopIndex = output.length();

            // add span
            output.setSpan(new StrikethroughSpan(), spanRange.startIndex, spanRange.stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

	/**
	 * Span range
	 *
	 */
	private class SpanRange {
		/**
		 * Indices point into the output; 0 in the color and size fields means the attribute was
		 * absent or could not be parsed.
		 */
		int startIndex = 0;
		int stopIndex = 0;
		int color = 0;
		int size = 0;
		int backgroundColor = 0;
	}
}
