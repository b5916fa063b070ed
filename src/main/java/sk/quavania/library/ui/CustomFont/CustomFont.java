/*
 * Resolves integer font codes into Typeface objects, either read from the Font styleable typeface
 * attribute or passed in directly. Each lookup goes to the CustomFontable returned by
 * QuavaniaLibrary.get().getCustomFontable(), and the result is kept in a process-wide static cache
 * keyed by code. Later lookups of the same code return the cached object without asking the
 * provider again.
 */
package sk.quavania.library.ui.CustomFont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;

import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.R;

/**
 * Caches typefaces obtained from the library's {@link CustomFontable}.
 */
public class CustomFont {

    /**
     * Font codes handed to the provider. They start at 1, so the attribute default of 0 matches
     * none of them.
     */
    public static final int FONT_THIN = 1;
    public static final int FONT_THIN_ITALIC = 2;
    public static final int FONT_LIGHT = 3;
    public static final int FONT_LIGHT_ITALIC = 4;
    public static final int FONT_REGULAR = 5;
    public static final int FONT_ITALIC = 6;
    public static final int FONT_MEDIUM = 7;
    public static final int FONT_MEDIUM_ITALIC = 8;
    public static final int FONT_BOLD = 9;
    public static final int FONT_BOLD_ITALIC = 10;
    public static final int FONT_BLACK = 11;
    public static final int FONT_BLACK_ITALIC = 12;

    public static final int FONT_CONDENSED = 13;
    public static final int FONT_CONDENSED_ITALIC = 14;
    public static final int FONT_CONDENSED_BOLD = 15;
    public static final int FONT_CONDENSED_BOLD_ITALIC = 16;


    /**
     * Shared by all callers whatever their Context; a code's first non-null result stays for the
     * life of the class.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(16);

    public CustomFont() {
    }

    /**
     * The typeface for the Font typeface attribute in attrs, as the font-aware widgets take it.
     */
    public static Typeface obtainTypeface(final Context c, final AttributeSet attrs) {
        TypedArray values = c.obtainStyledAttributes(attrs, R.styleable.Font);
        int typefaceValue = values.getInt(R.styleable.Font_typeface, 0);
        values.recycle();

        // An absent typeface attribute arrives here as 0.
        return obtaintTypeface(c, typefaceValue);
    }

    /**
     * On a cache miss it asks the provider. If that throws, the stack trace is printed and null is
     * returned with nothing cached, so the next call for the same code tries again.
     */
    public static Typeface obtaintTypeface(final Context c, final int typefaceValue) throws IllegalArgumentException {
        Typeface typeface = mTypefaces.get(typefaceValue);
        if (typeface == null) {
            try {
                typeface = QuavaniaLibrary.get().getCustomFontable().obtainTypeface(c, typefaceValue);
                mTypefaces.put(typefaceValue, typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return typeface;
    }

}
