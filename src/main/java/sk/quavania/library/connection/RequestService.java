/*
 * A service that is both started and bound. Each start carries one request, which runs on a cached
 * pool, so several requests can run at once. Every result is posted to the main thread, so deliver
 * always runs there. Bound clients reach the instance through LocalBinder and set the callback.
 * Setting it to null makes later responses wait in undelivered until a callback is set again.
 */
package sk.quavania.library.connection;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each started RequestIntent off the main thread through ConnectionManager and delivers the
 * Response on the main thread to its ResponseDeliveryCallback. Responses ready before a callback
 * is set are kept and handed over when one is set.
 */
public class RequestService extends Service {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocalBinder binder = new LocalBinder();

    private ResponseDeliveryCallback responseDeliveryCallback;
    private ArrayList<Response> undelivered = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or a missing extra starts no work.
        final Request request = intent == null ? null
                : (Request) intent.getSerializableExtra(RequestIntent.KEY_REQUEST);

        if (request != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Response response = execute(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(response);
                        }
                    });
                }
            });
        }

        // START_NOT_STICKY: if the process is killed, the service is not restarted with a null
        // intent, and requests still running are lost.
        return START_NOT_STICKY;

    }

    /**
     * Runs on a pool thread and blocks until the manager finishes. Copies the headers and content
     * onto a new manager, then wraps its code and text with the original request so the receiver
     * can match it.
     */
    private static Response execute(Request request) {

        ConnectionManager manager = ConnectionManager.getManager(request.getUrl(), request.getMethod());

        for (Map.Entry<String, String> header : request.getHeaderParams().entrySet()) {
            manager.addHeaderParam(header.getKey(), header.getValue());
        }
        manager.setContent(request.getContent());
        manager.execute();

        return new Response(request, manager.getResponseCode(), manager.getResponse());

    }

    private void deliver(Response response) {

        // With no callback, responses are kept in arrival order.
        if (responseDeliveryCallback != null) {
            responseDeliveryCallback.onResponseReady(response);
        } else {
            undelivered.add(response);
        }

    }

    public void setResponseDeliveryCallback(ResponseDeliveryCallback callback) {

        this.responseDeliveryCallback = callback;

        if (callback != null) {
            // The list is swapped out before the loop, so a callback that changes the delivery
            // callback while the loop runs does not touch the list being iterated.
            ArrayList<Response> ready = undelivered;
            undelivered = new ArrayList<>();
            for (Response response : ready) {
                callback.onResponseReady(response);
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Interrupts the pool's running threads and drops requests still queued.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Same-process binder that hands out the service object itself.
     */
    public class LocalBinder extends Binder {

        public RequestService getServiceInstance() {
            return RequestService.this;
        }

    }

    public interface ResponseDeliveryCallback {
        void onResponseReady(Response response);
    }

}
