/*
 * Base screen that ties a Connection to the activity lifecycle and gives subclasses error dialogs,
 * toasts and keyboard helpers. The Connection is restored from saved state in onCreate, is given
 * this activity as callback on every resume and is paused on pause. The response hooks are empty
 * so subclasses override what they need. The error dialog is reused across recreation through its
 * fragment tag, and a saved flag decides whether dismissing it closes the screen.
 */
package sk.quavania.library.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Toast;

public abstract class SimpleActivity extends AppCompatActivity
        implements Connection.ConnectionCallback, ErrorDialog.ErrorDialogListener {

    private Connection connection;

    protected ErrorDialog errorDialog;
    private boolean errorDialogFinishAtDismiss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        connection = new Connection();
        connection.onCreate(savedInstanceState, this);
        // Read back before initErrorDialog re-attaches the listener, so dismissing a dialog
        // restored with the screen sees the saved value.
        if (savedInstanceState != null) {
            errorDialogFinishAtDismiss = savedInstanceState.getBoolean("errorDialogFinishAtDismiss");
        }

        initErrorDialog();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        connection.onSaveInstanceState(outState);
        outState.putBoolean("errorDialogFinishAtDismiss", errorDialogFinishAtDismiss);

    }

    @Override
    protected void onPostResume() {

        super.onPostResume();
        // Runs after the activity and its fragments have resumed. The DevConsole registration made
        // here is undone in onPause.
        connection.onResume(this);
        DevConsole.registerActivity(this);

    }

    @Override
    protected void onPause() {

        super.onPause();
        connection.onPause();
        DevConsole.unregisterActivity(this);

    }

    /**
     * Returns the application context, not this activity.
     */
    public Context getContext() {
        return getApplicationContext();
    }

    // - Error dialog

    private void initErrorDialog() {

        // After recreation the fragment manager may still hold the earlier dialog under its tag.
        // Reusing it avoids a second instance, and the listener is set on whichever instance ends
        // up in use.
        this.errorDialog = (ErrorDialog) getSupportFragmentManager().
                findFragmentByTag(ErrorDialog.TAG);

        if (errorDialog == null) {
            errorDialog = new ErrorDialog();
        }

        errorDialog.setErrorDialogListener(this);

    }

    public void showError(int titleId, int messageId) {
        showError(titleId, messageId, false);
    }

    public void showError(int titleId, int messageId, boolean finishAtDismiss) {
        // getText(...).toString() drops any styling from the string resources.
        showError(getText(titleId).toString(), getText(messageId).toString(), finishAtDismiss);
    }

    public void showError(String title, String message) {
        showError(title, message, false);
    }

    public void showError(String title, String message, boolean finishAtDismiss) {

        // The flag is saved in instance state, so a dialog restored after recreation still
        // finishes the screen.
        this.errorDialogFinishAtDismiss = finishAtDismiss;

        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        errorDialog.show(getSupportFragmentManager());

    }

    @Override
    public void onErrorDialogDismiss() {

        // Without the flag, dismissing only closes the dialog and the screen stays open.
        if (errorDialogFinishAtDismiss) {
            finish();
        }

    }

    // - Toasts

    protected void showWarningToast(int stringId) {
        Toast.makeWarningText(getApplicationContext(), stringId).show();
    }

    protected void showInfoToast(int stringId) {
        Toast.makeInfoText(getApplicationContext(), stringId).show();
    }

    // - Input - keyboard + focus on views

    public void hideSoftKeyboard() {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The window token comes from the focused view. With no focused view, the keyboard is left
        // as it is.
        View v = getCurrentFocus();

        if (v != null) {

            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    0);

        }

    }

    protected void hideSoftKeyboardAndClearFocus() {

        hideSoftKeyboard();
        // The keyboard is hidden first, while a focused view can still supply the window token.
        getWindow().getDecorView().clearFocus();

    }

    // - Request/Response

    @Override
    public void onResponse(Response response) {
        // subclass to implement
    }

    @Override
    public void onResponseTransaction(ResponseTransaction responseTransaction) {
        // subclass to implement
    }

    /**
     * Requests go through this screen's own Connection, whose callback is this activity.
     */
    public void makeRequest(Request request) {
        connection.makeRequest(request);
    }

    public void makeRequestTransaction(int transactionRid, Request... requests) {
        connection.makeRequestTransaction(transactionRid, requests);
    }

    public void makeRequestTransaction(RequestTransaction requestTransaction) {
        connection.makeRequestTransaction(requestTransaction);
    }

}
