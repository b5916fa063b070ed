/*
 * Minimal dialog fragment that shows only a title and a message through DialogBase.Builder, with
 * no buttons and no saved state, under the tag "dialog".
 */
package sk.quavania.library.ui.dialog;

public class Dialog extends DialogFragment {

    private String title;
    private String message;

    /**
     * Uses the fragment's own Context, so it only works once the fragment is attached; before
     * that, getContext() returns null.
     */
    public void setTitle(int title) {
        this.title = getContext().getText(title).toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(int msg) {
        this.message = getContext().getText(msg).toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void prepareDialogBuilder(DialogBase.Builder builder) {
        builder.setTitle(title);
        builder.setMessage(message);
    }

    @Override
    protected void adjustDialog(DialogBase dialog) {
    }

    @Override
    protected String getDialogTag() {
        return "dialog";
    }

}
