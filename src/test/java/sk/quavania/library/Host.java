/*
 * Gives every test the same starting point by resetting the static state of the library,
 * DevConsole and Console before creating QuavaniaLibrary on the Robolectric application.
 * Robolectric only queues service starts, so runUntil is what actually runs them: it feeds each
 * started intent to the one RequestService made here, then idles the main looper, until the
 * condition holds.
 */
package sk.quavania.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sk.quavania.library.connection.RequestService;
import sk.quavania.library.dev.DevConsole;
import sk.quavania.library.utils.Const;

/**
 * The host's part in the tests: a fresh library on the Robolectric application, one
 * RequestService that runs the started intents and answers bindService, and a bounded wait.
 */
public class Host {

    /**
     * runUntil delivers every queued intent to whatever this field holds when it runs.
     */
    public static RequestService service;
    /**
     * Grows by one per delivered intent, so each onStartCommand call gets a distinct start id.
     */
    private static int startId;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the library's static state, then creates it on the application. */
    public static QuavaniaLibrary createLibrary() throws Exception {
        QuavaniaLibrary.singleton = null;
        // Nulling instance makes DevConsole rebuild itself from stored settings on next use, while
        // server and shake choice go back to production and nothing.
        setStatic(DevConsole.class, "instance", null);
        setStatic(DevConsole.class, "server", DevConsole.Server.production);
        Field shaking = DevConsole.class.getDeclaredField("shakingDeviceOpen");
        // The field's enum type is read by reflection, so the constant "nothing" is looked up by
        // name in whatever enum declares it.
        setStatic(DevConsole.class, "shakingDeviceOpen", Enum.valueOf((Class) shaking.getType(), "nothing"));
        setStatic(Console.class, "instance", null);
        // Const.SERVER is static too, so a value left by an earlier test is replaced by the
        // default before create.
        Const.SERVER = DevConsole.getDefaultServerUrl();
        QuavaniaLibrary.create(app(), new Locality());
        // What an app's manifest gives its screens, recreated ones too.
        app().getApplicationInfo().theme = android.support.v7.appcompat.R.style.Theme_AppCompat_Light;

        hostRequestService();
        return QuavaniaLibrary.get();
    }

    /** One RequestService that runUntil hands the started intents to, bound by bindService. */
    public static void hostRequestService() {
        service = Robolectric.buildService(RequestService.class).create().get();
        // Ties bindService for the RequestService component to this instance's binder, so callers
        // that bind and runUntil share one service.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RequestService.class), service.onBind(null));
    }

    /** Starts the activity as the host does. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type) {
        return Robolectric.buildActivity(type).setup();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs started requests and the main looper until the condition holds, for at most 10 s. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once without running anything.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Intent intent;
            // Drains every queued start, including ones queued by deliveries earlier in the same
            // pass.
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                service.onStartCommand(intent, 0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep gives the HTTP server threads time to progress between passes.
            Thread.sleep(5);
        }
    }
}
