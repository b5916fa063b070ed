/*
 * An AppCompatEditText that takes its typeface from the CustomFont attributes and offers two ways
 * to focus. focus() shows the keyboard and focuses after a short delay. focusOnView() focuses and
 * smooth-scrolls the nearest ScrollView ancestor so that the field's top is at the top of the
 * view.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import sk.quavania.library.ui.CustomFont.CustomFont;

public class EditText extends AppCompatEditText {
    /**
     * This constructor has no attributes, so no custom typeface is applied.
     */
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        setTypeface(CustomFont.obtainTypeface(context, attrs));
    }

    public void focus() {
        // Runs 100 ms later. It toggles the soft keyboard with SHOW_FORCED, not only showing it,
        // and then requests focus.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                requestFocus();
            }
        }, 100);
    }

    public final void focusOnView() {
        // A focusable view takes focus at once. It is scrolled to below all the same, as a field
        // that already has focus is not brought back into view by requestFocus.
        if (isFocusable()) {
            requestFocus();
        }

        // new Handler() binds to the calling thread's Looper, so the method must be called on a
        // thread that has one, such as the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int sumTop = 0;
                ViewParent view = getParent();

                // walk up to the enclosing ScrollView, summing the offsets on the way
                while (!(view instanceof ScrollView)) {
                    // If no ScrollView is reached before the top of the View hierarchy, the method
                    // only focuses the field and does not scroll.
                    if (!(view.getParent() instanceof View)) {
                        requestFocus();
                        return;
                    }

                    sumTop += ((View) view).getTop();
                    view = view.getParent();
                }

                // The field's own top is relative to its parent. Example: a field 120 px down in a
                // container 0 px from the top of the ScrollView gives sumTop = 0 + 120, so the
                // scroll moves to y = 120.
                sumTop += getTop();

                final ScrollView scrollView = (ScrollView) view;
                scrollView.smoothScrollTo(0, sumTop);

                requestFocus();
            }
        });
    }
}
