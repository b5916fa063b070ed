/*
 * Issues one GET for the URL in its starting intent through the inherited makeRequest, and the
 * answer comes back in onResponse. There it prints the status and body, shows both in the error
 * dialog and starts the developer console, in that order.
 */
package sk.quavania.example;

import android.os.Bundle;

import sk.quavania.library.connection.ConnectionManager;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.dev.DevConsoleActivity;

/**
 * Requests the URL it is started with, prints and shows the response, then opens the console.
 */
public class ExampleActivity extends sk.quavania.library.app.SimpleActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so it is in force when the base screen builds
        // its views.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);

        makeRequest(new Request(getIntent().getStringExtra(EXTRA_URL), ConnectionManager.METHOD_GET));
    }

    @Override
    public void onResponse(Response response) {
        System.out.println("Status: " + response.getStatusCode());
        // Carriage returns become newlines, so a body with CR line breaks prints on separate lines
        // instead of one overwriting line.
        System.out.println("Body: " + response.getBody().replace('\r', '\n'));

        showError("HTTP " + response.getStatusCode(), response.getBody().trim());
        DevConsoleActivity.start(this);
    }

}
