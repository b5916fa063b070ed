/*
 * Checks the developer console. It covers switching devel mode and server from DevConsoleActivity
 * and reading that choice back from storage, and ignoring server, shake and logging choices
 * outside devel mode. It also covers listing, opening and clearing log entries, listing
 * environment values, and opening a screen on a device shake through ShakeDetector. Nulling
 * DevConsole's instance forces it to reload from stored settings, which is how persistence is
 * checked.
 */
package sk.quavania.library.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import sk.quavania.library.Host;
import sk.quavania.library.R;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.utils.Const;

@RunWith(RobolectricTestRunner.class)
public class DevConsoleTest {

    /**
     * A bare SimpleActivity used as the foreground screen from which a shake starts the console.
     */
    public static class Screen extends SimpleActivity {
    }

    @Before
    public void setUp() throws Exception {
        Host.createLibrary();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void consoleScreenSwitchesTheServerAndItIsReadBack() throws Exception {
        DevConsoleActivity console = Host.start(DevConsoleActivity.class).get();
        console.findViewById(R.id.devel_mode_switch).performClick();
        // With devel mode switched on, picking the devel radio button changes Const.SERVER at
        // once.
        console.findViewById(R.id.radio_devel).performClick();
        assertEquals(DevConsole.Server.devel.getUrl(), Const.SERVER);

        // Clearing both the console and Const.SERVER means the next calls must rebuild them from
        // what was stored.
        Host.setStatic(DevConsole.class, "instance", null);
        Const.SERVER = null;
        assertTrue(DevConsole.isDevelModeEnabled());
        assertEquals(DevConsole.Server.devel.getUrl(), Const.SERVER);
        assertTrue(DevConsole.isUsedDevelServer());

        // Switching devel mode off returns to the default server URL even though devel is still
        // picked.
        console.findViewById(R.id.devel_mode_switch).performClick();
        assertEquals(DevConsole.getDefaultServerUrl(), Const.SERVER);
        assertFalse(DevConsole.isUsedDevelServer());
    }

    @Test
    public void outsideDevelModeServerAndShakeChoicesAreIgnored() {
        DevConsoleActivity console = Host.start(DevConsoleActivity.class).get();
        // Without enableDevelMode, each of these calls is ignored, as the assertions below show.
        console.findViewById(R.id.radio_devel).performClick();
        DevConsole.setShakingDeviceOpen(DevConsole.ShakingDeviceOpen.log);
        DevConsole.setLoggingEnabled(true);
        DevConsole.log("tag", "text");

        assertEquals(DevConsole.Server.production.getUrl(), Const.SERVER);
        assertEquals(DevConsole.ShakingDeviceOpen.nothing, DevConsole.getShakingDeviceOpen());
        assertFalse(DevConsole.isLoggingEnabled());
        // Logging was refused, so the logged line is not kept either.
        assertTrue(DevConsole.getLogEntries().isEmpty());
    }

    @Test
    public void logScreenListsClearsAndOpensEntries() {
        DevConsole.enableDevelMode();
        DevConsole.setLoggingEnabled(true);
        DevConsole.log("Net", "GET /items");
        // The three-argument form keeps a short text for the list and a longer one for the detail
        // screen.
        DevConsole.log("Db", "saved", "saved 3 rows in 12 ms");

        DevConsoleLogActivity log = Host.start(DevConsoleLogActivity.class).get();
        ListView list = (ListView) log.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        // populateItems makes the ListView create its rows, two for the two entries, with the
        // older entry first.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Db", text(row, R.id.tag));
        assertEquals("saved", text(row, R.id.text));
        // The time is shown as day.month.year hours:minutes, with day and month of any length and
        // a four-digit year.
        assertTrue(text(row, R.id.time).matches("\\d+\\.\\d+\\.\\d{4} \\d\\d:\\d\\d"));

        row.performClick();
        // Clicking a row starts DevConsoleLogItemActivity; that intent is used to build the item
        // screen so it can show the entry's detail.
        Intent opened = shadowOf(log).getNextStartedActivity();
        DevConsoleLogItemActivity item = Robolectric.buildActivity(DevConsoleLogItemActivity.class, opened).setup().get();
        assertEquals("saved 3 rows in 12 ms", text(item.getWindow().getDecorView(), R.id.text));

        log.findViewById(R.id.button_clear).performClick();
        // Clear empties both the adapter on screen and the stored entries.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DevConsole.getLogEntries().isEmpty());
    }

    @Test
    public void environmentValuesAreListed() {
        // Logged before the console starts and without devel mode, so the activity must list
        // values that already exist.
        DevConsole.logEnvironmentalValue("version", "1.2");
        ViewGroup holder = (ViewGroup) Host.start(DevConsoleActivity.class).get().findViewById(R.id.environments_holder);
        assertEquals(1, holder.getChildCount());
        assertEquals("version", text(holder.getChildAt(0), R.id.label));
        assertEquals("1.2", text(holder.getChildAt(0), R.id.value));
    }

    @Test
    public void shakingOpensTheChosenScreen() throws Exception {
        DevConsole.enableDevelMode();
        DevConsole.setShakingDeviceOpen(DevConsole.ShakingDeviceOpen.console);
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The detector is built with the console, from the stored settings.
        Host.setStatic(DevConsole.class, "instance", null);

        Screen screen = Host.start(Screen.class).get();
        // Five readings near gravity alone, 100 ms apart, count as no shake and start nothing.
        for (int i = 0; i < 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(i * 100_000_000L).setValues(new float[]{0.3f, 0.2f, 9.8f}).build());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());

        // One strong reading then starts the screen chosen by setShakingDeviceOpen, which here is
        // the console.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(600_000_000L).setValues(new float[]{25f, 14f, 9.8f}).build());
        assertEquals(DevConsoleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shakesAreDebouncedAndCountedAgainAfterAPause() {
        final StringBuilder counts = new StringBuilder();
        ShakeDetector detector = new ShakeDetector();
        detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                counts.append(count);
            }
        });
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Six strong readings at these times give only four callbacks: counts rise 1, 2, 3 while
        // readings come close together, some readings are dropped as too soon, and after the gap
        // before 6000 ms the count starts again at 1.
        long[] millis = {0, 200, 1000, 1400, 2000, 6000};
        for (long ms : millis) {
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(ms * 1_000_000L).setValues(new float[]{30f, 0f, 9.8f}).build());
        }
        assertEquals("1231", counts.toString());
    }
}
