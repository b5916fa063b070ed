/*
 * The owner calls onCreate, onResume, onPause and onSaveInstanceState from its own lifecycle
 * methods of the same names. A callback must be set, through onCreate with a callback or through
 * onResume, before any response arrives. Pending requests and transactions are kept in two lists
 * and matched by their equals. That lets entries restored from the saved state still match the
 * responses that come back later. Each response first drops its pending entry, then goes to
 * ConnectionCallback.
 */
package sk.quavania.library.connection;

import android.os.Bundle;

import java.util.ArrayList;

import sk.quavania.library.QuavaniaLibrary;

/**
 * Drives requests of one screen through its lifecycle. Each request or transaction is handed to
 * QuavaniaLibrary and kept as pending until its response is delivered. While the screen is paused
 * the pending ones are unregistered, so QuavaniaLibrary parks their responses; onResume registers
 * them again and parked responses arrive then. The pending ones survive recreation in the saved
 * state.
 */
public class Connection implements QuavaniaLibrary.RequestCallback, QuavaniaLibrary.RequestTransactionCallback {

    private static final String KEY_PENDING_REQUESTS = "connection_pending_requests";
    private static final String KEY_PENDING_TRANSACTIONS = "connection_pending_transactions";

    /**
     * Requests made but not yet answered; onCreate replaces the list on restore, which is why it
     * is not final.
     */
    private ArrayList<Request> pendingRequests = new ArrayList<>();
    private ArrayList<RequestTransaction> pendingTransactions = new ArrayList<>();

    /**
     * Null until onCreate with a callback, or onResume, sets it; onResponseReady calls it without
     * checking.
     */
    private ConnectionCallback connectionCallback;
    /**
     * True from onResume until onPause; it decides whether makeRequest passes this as the
     * callback.
     */
    private boolean resumed;

    public void onCreate(Bundle savedInstanceState, ConnectionCallback callback) {
        this.connectionCallback = callback;
        onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {

        // KEY_PENDING_REQUESTS present means onSaveInstanceState ran, and that always writes both
        // keys, so the transactions are there too.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PENDING_REQUESTS)) {
            pendingRequests = (ArrayList<Request>) savedInstanceState.getSerializable(KEY_PENDING_REQUESTS);
            pendingTransactions = (ArrayList<RequestTransaction>) savedInstanceState.getSerializable(KEY_PENDING_TRANSACTIONS);
        }

    }

    public void onSaveInstanceState(Bundle outState) {

        // Copies are saved, so changes to the live lists after this call do not alter the saved
        // state.
        outState.putSerializable(KEY_PENDING_REQUESTS, new ArrayList<>(pendingRequests));
        outState.putSerializable(KEY_PENDING_TRANSACTIONS, new ArrayList<>(pendingTransactions));

    }

    public void onResume(ConnectionCallback callback) {

        this.connectionCallback = callback;
        resumed = true;

        // Registers everything pending, restored entries included; responses parked while paused
        // arrive through this registration.
        QuavaniaLibrary.get().registerForResponse(pendingRequests, this);
        QuavaniaLibrary.get().registerForResponseTransaction(pendingTransactions, this);

    }

    public void onPause() {

        resumed = false;

        // resumed is cleared first, so a request made from now on goes out without a callback.
        QuavaniaLibrary.get().unregisterForResponse(pendingRequests);
        QuavaniaLibrary.get().unregisterForResponseTransaction(pendingTransactions);

    }

    public void makeRequest(Request request) {

        // Added before the request goes out, so the entry is there whenever its response comes
        // back.
        pendingRequests.add(request);
        // Without a callback the response is parked until onResume registers for it.
        QuavaniaLibrary.get().makeRequest(request, resumed ? this : null);

    }

    public void makeRequestTransaction(int transactionRid, Request... requests) {
        makeRequestTransaction(new RequestTransaction(transactionRid, requests));
    }

    public void makeRequestTransaction(RequestTransaction requestTransaction) {

        pendingTransactions.add(requestTransaction);
        QuavaniaLibrary.get().makeRequestTransaction(requestTransaction, resumed ? this : null);

    }

    @Override
    public void onResponseReady(Response response) {

        // Request.equals compares ids, so an entry restored from the saved state still matches the
        // request carried in the response.
        pendingRequests.remove(response.getRequest());
        connectionCallback.onResponse(response);

    }

    @Override
    public void onResponseTransacionReady(ResponseTransaction responseTransaction) {

        // RequestTransaction.equals compares the id and the requests, so restored transactions
        // match here too.
        pendingTransactions.remove(responseTransaction.getRequestTransaction());
        connectionCallback.onResponseTransaction(responseTransaction);

    }

    public interface ConnectionCallback {

        void onResponse(Response response);
        void onResponseTransaction(ResponseTransaction responseTransaction);

    }

}
