/*
 * onCreateDialog builds the dialog in a fixed order: a new builder, the subclass's
 * prepareDialogBuilder, create, then the subclass's adjustDialog on the result. The framework
 * calls onCreateDialog again after recreation, so whatever must survive recreation is set there.
 * getDialogTag supplies the tag that show adds the fragment under.
 */
package sk.quavania.library.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

/**
 * Base of the library's dialogs. The dialog is a {@link DialogBase} made by a builder that the
 * subclass fills in prepareDialogBuilder; adjustDialog then runs on the created dialog.
 */
public abstract class DialogFragment extends android.support.v4.app.DialogFragment {

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBase.Builder builder = new DialogBase.Builder(getContext());
        prepareDialogBuilder(builder);

        DialogBase dialog = builder.create();
        adjustDialog(dialog);
        return dialog;
    }

    protected abstract void prepareDialogBuilder(DialogBase.Builder builder);

    protected abstract void adjustDialog(DialogBase dialog);

    protected abstract String getDialogTag();

    /**
     * Shows the dialog under its own tag, the one the screens look it up by after recreation.
     * While it is already added, the dialog on screen stays.
     */
    public void show(FragmentManager manager) {
        // A second call while the dialog is added does nothing, so no duplicate fragment appears.
        if (!isAdded()) {
            show(manager, getDialogTag());
        }
    }
}
