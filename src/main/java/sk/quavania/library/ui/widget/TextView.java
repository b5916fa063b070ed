/*
 * When inflated from XML, sets the typeface that CustomFont.obtainTypeface returns for its
 * attributes; the code-only constructor keeps the default typeface.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import sk.quavania.library.ui.CustomFont.CustomFont;

/**
 * Text view that applies the typeface chosen by the Font typeface attribute.
 */
public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    /**
     * Runs after the super constructor, so it replaces any typeface the style set there.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        setTypeface(CustomFont.obtainTypeface(context, attrs));
    }
}
