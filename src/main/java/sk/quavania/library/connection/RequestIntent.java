/*
 * Carries the Request as a serializable extra under KEY_REQUEST, which RequestService reads back
 * in onStartCommand.
 */
package sk.quavania.library.connection;

import android.content.Context;
import android.content.Intent;

/**
 * Explicit intent that starts RequestService for one request.
 */
public class RequestIntent extends Intent {

    public static final String KEY_REQUEST = "request";

    public RequestIntent(Context context, Request request) {
        super(context, RequestService.class);
        putExtra(KEY_REQUEST, request);
    }

}
