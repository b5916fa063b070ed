/*
 * One-button information dialog. The title, message and an optional button label go into a
 * DialogBase.Builder, and the button only dismisses the fragment. Title and message are kept
 * across recreation in the saved-state Bundle. The button label and the dismiss listener are not,
 * so a recreated instance shows no button until they are set again.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;

public class SimpleDialog extends DialogFragment {

    public static final String TAG = "simpleDialog";
    String title;
    String message;
    String buttonText;
    SimpleDialogDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, when values already set through the setters stay as they are.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setTitle(title);
        // A null message makes the builder show its content area, which stays empty because no
        // content view is set.
        builder.setMessage(message);
        // Without a label, no button is shown at all, since both builder buttons stay hidden.
        if (buttonText != null) {
            builder.setPrimaryButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {
        // Repeats the title on the built dialog, which also makes its title row visible.
        dialog.setTitle(title);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onSimpleDialogDismiss();
        }
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(Context context, int resId) {
        this.title = context.getText(resId).toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(Context context, int resId) {
        this.message = context.getText(resId).toString();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonText(Context context, @StringRes int resId) {
        this.buttonText = context.getText(resId).toString();
    }

    public void setSimpleDialogDismissListener(SimpleDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface SimpleDialogDismissListener {
        public void onSimpleDialogDismiss();
    }
}
