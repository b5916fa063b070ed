/*
 * Runs the example app under Robolectric from a plain main method. main runs the single run method
 * through JUnit's runner, prints the trace of each failure and exits with 0 or 1. run builds the
 * activity, then waits until the activity starts another one. It then prints the error dialog's
 * title and message, saves a PNG of the screen with the dialog on it, and builds the console
 * activity from the intent that was started.
 */
package sk.quavania.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sk.quavania.library.Host;
import sk.quavania.library.R;
import sk.quavania.library.dev.DevConsoleActivity;
import sk.quavania.library.ui.dialog.ErrorDialog;

/**
 * Starts the example app with Robolectric as its host: java sk.quavania.example.ExampleMain URL.
 * JUnit only carries Robolectric's runner here; this is no test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleMain {

    public static void main(String[] args) {
        // A system property, because Robolectric loads this class again in its own class loader.
        System.setProperty("example.url", args[0]);
        // Request.method selects only run, and @RunWith puts RobolectricTestRunner around it,
        // which sets the app up from @Config's application.
        Result result = new JUnitCore().run(Request.method(ExampleMain.class, "run"));
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 when run threw; System.exit ends the process even if pool threads are still
        // alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.hostRequestService();
        Intent intent = new Intent(Host.app(), ExampleActivity.class).putExtra(ExampleActivity.EXTRA_URL, System.getProperty("example.url"));
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

        // Starting the console is the last step of onResponse, so once its intent is queued the
        // dialog has already been shown; peek leaves that intent in place for
        // getNextStartedActivity below.
        Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The fragment is looked up by ErrorDialog.TAG, the tag DialogFragment.show adds it under;
        // if no fragment has that tag, getDialog throws NullPointerException and the run exits
        // with 1.
        Dialog dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ErrorDialog.TAG)).getDialog();
        System.out.println("Dialog title: " + text(dialog.findViewById(R.id.title)));
        System.out.println("Dialog message: " + text(dialog.findViewById(R.id.message)));
        // A relative path, resolved against the working directory of the process.
        save(activity, dialog.getWindow().getDecorView(), new File("example-output/screen.png"));

        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        Activity console = Robolectric.buildActivity(DevConsoleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        System.out.println("Opened: " + console.getTitle());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    // The screen with the dialog drawn over its middle.
    private static void save(Activity activity, View dialog, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the screen's laid-out size; createBitmap throws
        // IllegalArgumentException if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Half-transparent black (alpha 0x80 of 0xFF) over the screen, so the dialog stands out as
        // it does on a device.
        canvas.drawARGB(0x80, 0, 0, 0);
        // Centres the dialog; for example, a 1080x1920 screen and an 800x400 dialog translate by
        // (140, 760).
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // Creates the output folder on the first run; if that fails, the FileOutputStream
        // constructor throws FileNotFoundException.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved: " + file.getPath());
    }

}
