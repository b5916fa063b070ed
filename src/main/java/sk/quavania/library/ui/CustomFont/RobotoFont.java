/*
 * Supplies Roboto typefaces for the CustomFont codes by loading a TrueType file from the app's
 * assets under fonts/ with Typeface.createFromAsset. Each call creates a new Typeface; caching is
 * left to callers such as CustomFont.
 */
package sk.quavania.library.ui.CustomFont;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoFont implements CustomFontable {

    @Override
    public Typeface obtainTypeface(final Context c, final int typefaceValue) {
        return createTypeface(c, typefaceValue);
    }

    /**
     * Several codes share one file: FONT_THIN and FONT_LIGHT both load Roboto-Light,
     * FONT_THIN_ITALIC and FONT_LIGHT_ITALIC both load Roboto-LightItalic, and the two BLACK codes
     * load the ExtraBold files.
     */
    private static Typeface createTypeface(final Context c, final int typefaceValue) {
        Typeface typeface;
        switch (typefaceValue) {
            case CustomFont.FONT_THIN:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
                break;
            case CustomFont.FONT_THIN_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
                break;
            case CustomFont.FONT_LIGHT:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
                break;
            case CustomFont.FONT_LIGHT_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");

                break;
            case CustomFont.FONT_REGULAR:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
                break;
            case CustomFont.FONT_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
                break;
            case CustomFont.FONT_MEDIUM:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
                break;
            case CustomFont.FONT_MEDIUM_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                break;
            case CustomFont.FONT_BOLD:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
                break;
            case CustomFont.FONT_BOLD_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                break;
            case CustomFont.FONT_BLACK:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ExtraBold.ttf");
                break;
            case CustomFont.FONT_BLACK_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ExtraBoldItalic.ttf");
                break;
            // The condensed codes switch to the RobotoCondensed family, and FONT_CONDENSED uses
            // its Light weight.
            case CustomFont.FONT_CONDENSED:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Light.ttf");
                break;
            case CustomFont.FONT_CONDENSED_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Italic.ttf");
                break;
            case CustomFont.FONT_CONDENSED_BOLD:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                break;
            case CustomFont.FONT_CONDENSED_BOLD_ITALIC:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
                break;
            // Any other code, including 0 and anything above 16, gets the condensed light face,
            // the same file as FONT_CONDENSED. For example, an absent typeface attribute reads as
            // 0 and lands here.
            default:
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Light.ttf");
                break;
        }

        return typeface;
    }
}
