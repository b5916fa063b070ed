/*
 * Turns a CustomFont code into a Typeface, with the Context giving access to resources.
 */
package sk.quavania.library.ui.CustomFont;

import android.content.Context;
import android.graphics.Typeface;

public interface CustomFontable {

    Typeface obtainTypeface(final Context c, final int typefaceValue);
}
