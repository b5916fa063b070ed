/*
 * At process start, before any screen of the example runs, creates the library once with a new
 * Locality.
 */
package sk.quavania.example;

import android.app.Application;

import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaLibrary;

/**
 * The example app: creates the library once, as every app using it does.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QuavaniaLibrary.create(this, new Locality());
    }

}
