/*
 * Yes/no confirmation dialog built on the package's DialogFragment. Callers set the title,
 * message, icon and button labels before showing it; prepareDialogBuilder copies them into a
 * DialogBase.Builder, and the two buttons report back through ConfirmDialogListener. A title or
 * label left null is filled from string resources at build time. The texts and icon survive
 * recreation through the saved-state Bundle, but neither listener does, so both must be set again
 * on a recreated instance.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import sk.quavania.library.R;

/* USAGE:
   ConfirmDialog dialog = new ConfirmDialog();
   dialog.setConfirmDialogListener(this);
   dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);    
*/
public class ConfirmDialog extends DialogFragment {

    public static final String TAG = "confirmDialog";
    /**
     * Null or empty means no message text, and the builder then shows its content area instead.
     */
    CharSequence message = null;
    String title;
    String primaryButton;
    String secondButton;
    /**
     * Icon drawable resource id; 0 means no icon.
     */
    int icon = 0;
    ConfirmDialogListener confirmDialogListener;
    ConfirmDialogDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a Bundle. When it is null, values set through the setters
        // before the first show are kept.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getCharSequence("message");
            primaryButton = savedInstanceState.getString("primaryButton");
            secondButton = savedInstanceState.getString("secondButton");
            icon = savedInstanceState.getInt("icon");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putCharSequence("message", message);
        outState.putString("primaryButton", primaryButton);
        outState.putString("secondButton", secondButton);
        outState.putInt("icon", icon);
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        // Defaults are written back into the fields, so they are also what onSaveInstanceState
        // stores.
        if (title == null) {
            title = getContext().getText(R.string.dialog_confirm_dialog_title).toString();
        }
        if (primaryButton == null) {
            primaryButton = getContext().getText(R.string.dialog_confirm_button_confirm).toString();
        }
        if (secondButton == null) {
            secondButton = getContext().getText(R.string.dialog_confirm_button_cancel).toString();
        }

        builder.setTitle(title);
        builder.setIcon(icon);

        if (message != null && message.length() > 0) {
            builder.setMessage(message);
            builder.setCenterMessage(true);
        }

        // Each button dismisses first and only then notifies the listener. Without a listener, a
        // click just closes the dialog.
        builder.setPrimaryButton(primaryButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (confirmDialogListener != null) {
                    confirmDialogListener.onConfirm();
                }
            }
        });
        // The second button counts as cancel and is reported through onCancel.
        builder.setSecondButton(secondButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (confirmDialogListener != null) {
                    confirmDialogListener.onCancel();
                }

            }
        });
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {
        // Sets the title again on the built DialogBase, which also makes the title row visible.
        dialog.setTitle(title);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notifies the dismiss listener after the base class has handled the dismissal.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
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

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Resource text is converted with toString, so any styling in it is dropped;
     * setMessage(CharSequence) keeps spans.
     */
    public void setMessage(Context context, int resId) {
        this.message = context.getText(resId).toString();
    }

    public void setPrimaryButton(String primaryButton) {
        this.primaryButton = primaryButton;
    }

    public void setPrimaryButton(Context context, int resId) {
        this.primaryButton = context.getText(resId).toString();
    }

    public void setSecondButton(String secondButton) {
        this.secondButton = secondButton;
    }

    public void setSecondButton(Context context, int resId) {
        this.secondButton = context.getText(resId).toString();
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setConfirmDialogListener(ConfirmDialogListener confirmDialogListener) {
        this.confirmDialogListener = confirmDialogListener;
    }

    public void setConfirmDialogDismissListener(ConfirmDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface ConfirmDialogListener {
        public void onConfirm();

        public void onCancel();
    }

    public interface ConfirmDialogDismissListener {
        public void onDismiss();
    }
}
