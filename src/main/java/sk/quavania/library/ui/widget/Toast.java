/*
 * Builds centred toasts with a custom view made of an icon and a text. Warning toasts show a
 * warning icon and stay for LENGTH_LONG; info toasts show an info icon and stay for LENGTH_SHORT.
 * Each factory inflates toast_layout, sets the text and picks the icon. Callers still have to call
 * show() on the result.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import sk.quavania.library.R;

public class Toast extends android.widget.Toast {

    public Toast(final Context context) {
        super(context);
    }

    public static Toast makeWarningText(final Context context, final int resId) {
        // The resource text is converted with toString(), so any styling spans in the string are
        // dropped.
        return makeWarningText(context, context.getText(resId).toString());
    }

    public static Toast makeWarningText(final Context context, final String text) {
        final Toast result = new Toast(context);

        // Gravity.CENTER with zero offsets puts the toast in the middle of the screen, not at the
        // default bottom position.
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(android.widget.Toast.LENGTH_LONG);
        result.setView(createWarningLayout(context, text));

        return result;
    }

    public static Toast makeInfoText(final Context context, final int resId) {
        return makeInfoText(context, context.getText(resId).toString());
    }

    public static Toast makeInfoText(final Context context, final String text) {
        final Toast result = new Toast(context);

        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(android.widget.Toast.LENGTH_SHORT);
        result.setView(createInfoLayout(context, text));

        return result;
    }

    private static View createLayout(final Context context, final String text) {
        // Inflating with a null root means that the layout parameters of the layout's root element
        // are not applied, because there is no parent to create them for.
        final View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        final android.widget.TextView textView = (android.widget.TextView) layout.findViewById(R.id.text);
        textView.setText(text);
        return layout;
    }

    private static View createWarningLayout(final Context context, final String text) {
        final View layout = createLayout(context, text);
        final android.widget.ImageView image = (android.widget.ImageView) layout.findViewById(R.id.icon);
        image.setImageResource(R.drawable.toast_icon_warning);
        return layout;
    }

    private static View createInfoLayout(final Context context, final String text) {
        final View layout = createLayout(context, text);
        final android.widget.ImageView image = (android.widget.ImageView) layout.findViewById(R.id.icon);
        image.setImageResource(R.drawable.toast_icon_info);
        return layout;
    }
}
