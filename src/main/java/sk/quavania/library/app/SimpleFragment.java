/*
 * Base fragment that gives subclasses their own Connection, an error dialog kept in the child
 * fragment manager, toasts and a keyboard helper, and that reports when it is ready. The
 * Connection is created from saved state in onCreate, is given this fragment as callback on each
 * resume and is paused on pause. Readiness is set in onActivityCreated, after the error dialog
 * exists, and a FragmentReadyListener set before then is called at that moment.
 */
package sk.quavania.library.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.ui.dialog.ErrorDialog;
import sk.quavania.library.ui.widget.Toast;

public abstract class SimpleFragment extends Fragment
        implements Connection.ConnectionCallback {

    protected ErrorDialog errorDialog;

    Connection connection;
    private FragmentReadyListener fragmentReadyListener;

    /**
     * Becomes true in onActivityCreated and is never reset here. A listener set after that point
     * is not called back, so this flag is how readiness is learned later.
     */
    private boolean fragmentReady;
    protected boolean isFragmentReady() {
        return fragmentReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        connection = new Connection();
        // Unlike in the activities, no callback is given at creation; the fragment passes itself
        // on each onResume.
        connection.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // showError needs errorDialog, which exists only from this point on.
        initErrorDialog();

        fragmentReady = true;
        if (fragmentReadyListener != null) {
            fragmentReadyListener.onReady(this);
        }

    }

    public interface FragmentReadyListener {
        void onReady(SimpleFragment fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        connection.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {

        super.onResume();
        connection.onResume(this);

    }

    @Override
    public void onPause() {

        super.onPause();
        connection.onPause();

    }

    // - Error dialog

    private void initErrorDialog() {

        // Looked up in the child fragment manager, where showError places the dialog, so an
        // existing instance is reused. No dismiss listener is attached.
        errorDialog =
                (ErrorDialog) getChildFragmentManager().findFragmentByTag(ErrorDialog.TAG);

        if (errorDialog == null) {
            errorDialog = new ErrorDialog();
        }

    }

    public void showError(int titleRid, int messageRid) {
        showError(getString(titleRid), getString(messageRid));
    }

    /**
     * Valid only after onActivityCreated, since errorDialog is null before then.
     */
    public void showError(String title, String message) {

        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        errorDialog.show(getChildFragmentManager());

    }

    // - Toast messages

    protected void showWarningToast(int stringId) {
        Toast.makeWarningText(getActivity(), stringId).show();
    }

    protected void showInfoToast(int stringId) {
        Toast.makeInfoText(getActivity(), stringId).show();
    }

    // - Fragment ready

    public void setFragmentReadyListener(FragmentReadyListener listener) {
        // Only the latest listener is kept. One set after onActivityCreated has already run is
        // never called.
        this.fragmentReadyListener = listener;
    }

    // - Request/Response

    public void makeRequest(Request request) {
        connection.makeRequest(request);
    }

    public void makeRequestTransaction(int transactionRid, Request... requests) {
        connection.makeRequestTransaction(transactionRid, requests);
    }

    @Override
    public void onResponse(Response response) {
        // subclass to implement
    }

    public void makeRequestTransaction(RequestTransaction requestTransaction) {
        connection.makeRequestTransaction(requestTransaction);
    }

    @Override
    public void onResponseTransaction(ResponseTransaction responseTransaction) {
        // subclass to implement
    }

    // - Keyboard

    public void hideSoftKeyboard() {

        // Does nothing while the fragment has no host activity, because both the input service and
        // the focused view come from it.
        if (getActivity() != null) {

            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            View v = getActivity().getCurrentFocus();

            if (v != null) {

                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);

            }

        }

    }

}
