/*
 * Keeps one process-wide library instance that holds the app context, locality, static request
 * headers, font and image loader, and persists the active app user in private preferences. create
 * must run once before any get. Each request is started as a RequestService intent and the library
 * also binds to that service, so that once connected it receives every finished Response in
 * onResponseReady. Responses are matched to callbacks through maps keyed by Request and
 * RequestTransaction. A response that arrives with no callback waits in those maps until a caller
 * registers, so a screen that was away during the request can still collect the result.
 */
package sk.quavania.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestIntent;
import sk.quavania.library.connection.RequestService;
import sk.quavania.library.connection.RequestTransaction;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseTransaction;
import sk.quavania.library.ui.CustomFont.CustomFontable;
import sk.quavania.library.ui.CustomFont.RobotoFont;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.utils.Const;

@SuppressWarnings({"unused", "WeakerAccess"})
public class QuavaniaLibrary implements ServiceConnection, RequestService.ResponseDeliveryCallback {

    // Set only by create. get throws LibraryNotCreated until it is set, and create throws
    // LibraryAlreadyCreated once it is.
    protected static QuavaniaLibrary singleton;

    // Name of the preferences file that holds the active user. Changing it leaves a user stored
    // under the old name unread, so restoreActiveAppUser finds no user.
    public static final String KEY_APP_PREFERENCES = "appPreferences_v3.4";

    // True from onServiceConnected with a LocalBinder until onServiceDisconnected.
    private boolean isServiceBounded;

    private RequestService requestService;
    private RequestService.LocalBinder localBinder;

    protected ActiveAppUser activeAppUser;

    private Context context;

    Locality locality;
    // Added by makeRequest and makeRequestTransaction to each request whose URL contains
    // Const.SERVER.
    protected HashMap<String, String> requestStaticHeaders = new HashMap<>();

    CustomFontable customFontable;

    private ImageLoader imageLoader;

    // Notified in list order when a user is set or removed. ArrayList.add does not check for
    // duplicates, so a listener added twice is called twice.
    private ArrayList<ActiveUserListener> activeUserListeners = new ArrayList<>();

    // Every issued single request is a key here. The value stays null until a response arrives
    // that has neither a callback nor a transaction; it is removed once a callback has received
    // the response.
    private HashMap<Request, Response> requests = new HashMap<>();
    // A null value, put by makeRequestTransaction or unregisterForResponse, makes onResponseReady
    // route the response to its transaction or keep it instead of delivering it.
    private HashMap<Request, RequestCallback> requestCallbacks = new HashMap<>();

    // Transaction bookkeeping: each member request points to its transaction, and each transaction
    // points to its callback (null while unregistered) and to the ResponseTransaction that
    // collects its responses.
    private HashMap<Request, RequestTransaction> requestTransactionByRequest = new HashMap<>();
    private HashMap<RequestTransaction, RequestTransactionCallback> requestTransactionCallback = new HashMap<>();
    private HashMap<RequestTransaction, ResponseTransaction> responseTransactionByRequestTransaction = new HashMap<>();

    protected QuavaniaLibrary(Context context, Locality locality) {

        this.context = context;
        this.locality = locality;

        imageLoader = ImageLoader.getInstance(context);

        // Runs while activeUserListeners is still empty and activeAppUser is null, so restoring or
        // discarding a stored user notifies nobody.
        restoreActiveAppUser();

    }

    public static void create(Context context, Locality locality) {

        if (singleton != null) {
            throw new QuavaniaException(QuavaniaException.ErrorCode.LibraryAlreadyCreated);
        }

        singleton = new QuavaniaLibrary(context, locality);

    }

    public static QuavaniaLibrary get() {

        if (singleton == null) {
            throw new QuavaniaException(QuavaniaException.ErrorCode.LibraryNotCreated);
        }
        return singleton;

    }

    public Context getContext() {
        return context;
    }

    protected ComplexPreferences getAppPreferences() {
        return ComplexPreferences.getComplexPreferences(getContext(), KEY_APP_PREFERENCES,
                Context.MODE_PRIVATE);
    }

    // - LOCALITY functions

    public Locality getLocality() {
        return locality;
    }

    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    // - REQUEST static header params
    public HashMap<String, String> getRequestStaticHeaders() {
        return requestStaticHeaders;
    }

    public void setRequestStaticHeaders(HashMap<String, String> requestStaticHeaders) {
        this.requestStaticHeaders = requestStaticHeaders;
    }

    // - AppUser functions

    public ActiveAppUser getActiveAppUser() {
        return activeAppUser;
    }

    public boolean isActiveAppUser() {
        return activeAppUser != null;
    }

    /**
     * Type of AppUser can differ based on application implementation.
     * @param user nonnull instance of AppUser implementation
     */
    public void setActiveAppUser(ActiveAppUser user) {

        // Clears the old user first, so listeners get onRemove for the outgoing user before onSet
        // for the new one. As a result, preferences are committed twice: first with no user, then
        // with the new one.
        removeActiveAppUser();

        activeAppUser = user;
        storeActiveAppUser();

        for (ActiveUserListener listener : activeUserListeners) {
            listener.onSet(activeAppUser);
        }

    }

    public void removeActiveAppUser() {

        // Listeners hear only about a user that was actually set. The stored state is cleared in
        // either case.
        if (activeAppUser != null) {
            for (ActiveUserListener listener : activeUserListeners) {
                if (listener != null) {
                    listener.onRemove(activeAppUser);
                }
            }
        }

        activeAppUser = null;
        storeActiveAppUser();

    }

    public void setActiveUserListener(ActiveUserListener listener) {
        activeUserListeners.add(listener);
    }

    public void removeActiveUserListener(ActiveUserListener listener) {
        activeUserListeners.remove(listener);
    }

    protected void storeActiveAppUser() {

        ComplexPreferences pref = getAppPreferences();

        // restoreActiveAppUser reads this flag first and only then tries to load the user object.
        pref.putObject("isAppUser", activeAppUser != null);

        if (activeAppUser != null) {
            pref.putObject("appUser", activeAppUser);
        } else {
            pref.removeObject("appUser");
        }

        pref.commit();

    }

    protected void restoreActiveAppUser() {

        // Null when nothing was ever stored, for example on a first launch, which counts as no
        // user.
        Boolean isUser = getAppPreferences().getObject("isAppUser", Boolean.class);

        if (isUser != null && isUser) {
            try {
                // If the stored data cannot be read as ActiveAppUser, removeActiveAppUser writes
                // the no-user state back, so the unreadable entry is not tried again on the next
                // start.
                activeAppUser = getAppPreferences().getObject("appUser", ActiveAppUser.class);
            } catch (IllegalArgumentException e) {
                // wrong instance object to restore
                removeActiveAppUser();
            }
        }

    }

    /**
     * Call if anything has changed in active app user class to store this object
     */
    public void notifyAppUserChanged() {
        // Rewrites the whole object over the stored copy. With no active user it writes the
        // no-user state.
        storeActiveAppUser();
    }

    // - Request functions

    public void makeRequest(Request request, RequestCallback callback) {

        // Static headers go only to requests aimed at the library's server, matched by a substring
        // of the URL.
        if (request.getUrl().contains(Const.SERVER)) {
            request.addHeaderParams(requestStaticHeaders);
        }

        // A null value marks the request as issued with no stored response. registerForResponse
        // ignores any request missing from this map.
        requests.put(request, null);
        requestCallbacks.put(request, callback);

        // Starting the service hands it the request. Binding afterwards, on every call, is what
        // lets onServiceConnected register this object as the receiver of finished responses.
        context.startService(new RequestIntent(context, request));

        bindToRequestService();

    }

    private void bindToRequestService() {

        Intent intent = new Intent(context, RequestService.class);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);

    }

    public void makeRequestTransaction(RequestTransaction transaction, RequestTransactionCallback callback) {

        ArrayList<Request> requestsInTransaction = transaction.getRequests();

        // Every member is tagged with its transaction before the first one is issued, so the
        // response to an early member already finds its transaction in onResponseReady.
        for (Request request : requestsInTransaction) {

            if (request.getUrl().contains(Const.SERVER)) {
                request.addHeaderParams(requestStaticHeaders);
            }

            requestTransactionByRequest.put(request, transaction);
        }

        requestTransactionCallback.put(transaction, callback);
        // A result left from an earlier issue of the same transaction is not counted again.
        responseTransactionByRequestTransaction.remove(transaction);

        for (Request request : requestsInTransaction) {
            // A null callback makes onResponseReady add each response to the transaction rather
            // than hand it to a single-request callback.
            makeRequest(request, null);
        }

    }

    // - Response registration/un-registration

    public void registerForResponse(Request request, RequestCallback callback) {

        // Unknown requests are ignored, including ones whose response was already delivered and
        // removed.
        if (!requests.containsKey(request)) { return; }

        requestCallbacks.put(request, callback);

        Response response = requests.get(request);

        // A response that arrived while nobody listened is handed over at once and both entries
        // are dropped. Otherwise the callback waits for onResponseReady.
        if (response != null) {

            callback.onResponseReady(response);
            requests.remove(request);
            requestCallbacks.remove(request);

        }

    }

    public void registerForResponse(List<Request> requests, RequestCallback callback) {

        Request[] requestsArray = requests.toArray(new Request[0]);

        for (Request request : requestsArray) {
            registerForResponse(request, callback);
        }

    }

    public void unregisterForResponse(Request request) {
        // Stores null instead of removing the entry, so the request stays known. A later response
        // is then kept for the next registerForResponse.
        requestCallbacks.put(request, null);
    }

    public void unregisterForResponse(List<Request> requests) {

        Request[] requestsArray = requests.toArray(new Request[0]);

        for (Request request : requestsArray) {
            unregisterForResponse(request);
        }

    }

    // - ResponseTransaction registration/un-registration

    public void registerForResponseTransaction(List<RequestTransaction> requestTransactions,
                                               RequestTransactionCallback callback) {

        RequestTransaction[] transactionArray = requestTransactions.toArray(new RequestTransaction[0]);

        for (RequestTransaction transaction : transactionArray) {
            registerForResponseTransaction(transaction, callback);
        }

    }

    private void registerForResponseTransaction(RequestTransaction requestTransaction,
                                               RequestTransactionCallback callback) {

        ArrayList<Request> requests = requestTransaction.getRequests();
        ResponseTransaction responseTransaction = responseTransactionByRequestTransaction.get(requestTransaction);

        // A complete ResponseTransaction is handed over at once and the member mappings are
        // dropped. Otherwise the callback and the mappings are stored again.
        if (responseTransaction != null && responseTransaction.getResponses().size() == requests.size()) {

            callback.onResponseTransacionReady(responseTransaction);

            for (Request request : requests) {
                requestTransactionByRequest.remove(request);
            }

            requestTransactionCallback.remove(requestTransaction);

        } else {

            requestTransactionCallback.put(requestTransaction, callback);

            for (Request request : requests) {
                requestTransactionByRequest.put(request, requestTransaction);
            }

        }

    }

    public void unregisterForResponseTransaction(List<RequestTransaction> requestTransactions) {

        RequestTransaction[] transactionArray = requestTransactions.toArray(new RequestTransaction[0]);

        for (RequestTransaction transaction : transactionArray) {
            unregisterForResponseTransaction(transaction);
        }

    }

    private void unregisterForResponseTransaction(RequestTransaction requestTransaction) {
        // Keeps the transaction known with a null callback. When its last response arrives,
        // onResponseReady delivers nothing, and the complete ResponseTransaction waits for
        // registerForResponseTransaction.
        requestTransactionCallback.put(requestTransaction, null);
    }

    // - ResponseDeliveryCallback

    /**
     * From ResponseDeliveryCallback
     * If there is registered callback with the request of the response, notify him.
     * If user did not registered himself as notifiable, then store the response until he registers.
     * @param response finished response with attached request
     */
    @Override
    public void onResponseReady(Response response) {

        // A per-request callback takes precedence. When one is set, the response goes only to it,
        // even for a request that also belongs to a transaction, and that transaction's response
        // count does not grow.
        RequestCallback requestCallback = requestCallbacks.get(response.getRequest());

        if (requestCallback != null) {

            requestCallback.onResponseReady(response);

            requests.remove(response.getRequest());
            requestCallbacks.remove(response.getRequest());

        } else {

            Request request = response.getRequest();
            RequestTransaction requestTransaction = requestTransactionByRequest.get(request);

            if (requestTransaction != null) {

                ResponseTransaction responseTransaction =
                        responseTransactionByRequestTransaction.get(requestTransaction);

                if (responseTransaction == null) {

                    // Created lazily on the first member response. makeRequestTransaction removes
                    // any earlier one, so counting for a re-issued transaction starts again from
                    // zero.
                    responseTransaction = new ResponseTransaction(requestTransaction);
                    responseTransactionByRequestTransaction.put(requestTransaction, responseTransaction);

                }

                responseTransaction.addResponse(response);

                int requestCount = requestTransaction.getRequests().size();
                int responseCount = responseTransaction.getResponses().size();

                // Example: in a transaction of three requests, responses one and two are collected
                // silently. The third makes 3 == 3, and the callback fires once and is removed.
                // With no callback, the finished ResponseTransaction stays stored.
                if (requestCount == responseCount) {

                    RequestTransactionCallback callback = requestTransactionCallback.get(requestTransaction);

                    if (callback != null) {

                        callback.onResponseTransacionReady(responseTransaction);
                        requestTransactionCallback.remove(requestTransaction);

                    }

                }

            } else {
                // No callback and no transaction: keep the response until registerForResponse
                // claims it.
                requests.put(response.getRequest(), response);
            }

        }

    }

    // - ServiceConnection

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        // Only the service's in-process LocalBinder is accepted; any other binder leaves the
        // connection fields unchanged.
        if (iBinder instanceof RequestService.LocalBinder) {

            isServiceBounded = true;
            localBinder = (RequestService.LocalBinder) iBinder;

            requestService = localBinder.getServiceInstance();
            requestService.setResponseDeliveryCallback(this);

        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

        // Only the local references are cleared. The next makeRequest binds to the service again.
        requestService = null;
        isServiceBounded = false;

    }

    // - Custom Font

    public CustomFontable getCustomFontable() {

        // Falls back to RobotoFont on first use unless setCustomFontable supplied another. Setting
        // null brings this default back on the next call.
        if (customFontable == null) {
            customFontable = new RobotoFont();
        }

        return customFontable;

    }

    public void setCustomFontable(CustomFontable customFontable) {
        this.customFontable = customFontable;
    }

    // - Image loading

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void loadImage(String url, ImageView view) {

        // A null URL empties the view instead of leaving the previously shown image.
        if (url != null) {
            imageLoader.loadImage(url, view, new ImageLoader.ImageAdjustment());
        } else {
            view.setImageDrawable(null);
        }

    }

    public void loadImage(String imageUrl, ImageView image, String lastImageUrl) {

        // Reloads when there is no previous URL, the URL changed, or the view shows nothing. For
        // example, last "a" and new "a" with a drawable shown skips the load, while a null new URL
        // with last "a" empties the view.
        if (lastImageUrl == null || !lastImageUrl.equals(imageUrl) || image.getDrawable() == null) {
            loadImage(imageUrl, image);
        }

    }

    // Same as the two-argument form, but uses the caller's adjustment instead of a fresh default
    // ImageAdjustment.
    public void loadImage(String url, ImageView view, ImageLoader.ImageAdjustment bounding) {

        if (url != null) {
            imageLoader.loadImage(url, view, bounding);
        } else {
            view.setImageDrawable(null);
        }

    }


    // - Callback interfaces

    public interface RequestCallback {
        void onResponseReady(Response response);
    }

    public interface RequestTransactionCallback {
        void onResponseTransacionReady(ResponseTransaction responseTransaction);
    }

    // setActiveAppUser calls onRemove with the outgoing user (when there was one) before onSet
    // with the incoming user.
    public interface ActiveUserListener {

        void onSet(ActiveAppUser user);
        void onRemove(ActiveAppUser user);

    }

}
