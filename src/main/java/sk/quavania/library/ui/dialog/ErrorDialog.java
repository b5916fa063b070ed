/*
 * Fills in the default button text before SimpleDialog sets up the builder, and tells its listener
 * after the framework's own dismissal handling. The listener is a plain field, so after recreation
 * it is null until set again, and until then the dismissal goes unreported.
 */
package sk.quavania.library.ui.dialog;

import android.content.DialogInterface;

/**
 * The error dialog of the base screens: a SimpleDialog with one OK button that dismisses it, and
 * a listener told of the dismissal.
 */
public class ErrorDialog extends SimpleDialog {

    public static final String TAG = "errorDialog";

    ErrorDialogListener errorDialogListener;

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        // Set here rather than once, because SimpleDialog does not keep the text over recreation.
        if (buttonText == null) {
            buttonText = getContext().getString(android.R.string.ok);
        }
        super.prepareDialogBuilder(builder);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal is done before the listener acts.
        super.onDismiss(dialog);
        if (errorDialogListener != null) {
            errorDialogListener.onErrorDialogDismiss();
        }
    }

    @Override
    protected String getDialogTag() {
        return TAG;
    }

    public void setErrorDialogListener(ErrorDialogListener errorDialogListener) {
        this.errorDialogListener = errorDialogListener;
    }

    public interface ErrorDialogListener {
        public void onErrorDialogDismiss();
    }
}
