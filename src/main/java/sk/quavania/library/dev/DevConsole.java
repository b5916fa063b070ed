/*
 * Keeps a process-wide developer console in a lazily built singleton. The singleton reads its
 * flags from a private SharedPreferences file and picks a server whose URL is copied into
 * Const.SERVER. It can also wire an accelerometer shake detector that opens the console or log
 * screen over the activity last passed to registerActivity. Log entries and environment values
 * live only in memory inside the instance. The devel, logging, server and shake settings are
 * written back to preferences with commit. The server, shake and logging setters do nothing while
 * devel mode is off.
 */
package sk.quavania.library.dev;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.utils.Const;

/**
 * Vraj pre vyvoj aplikacii.
 */
public class DevConsole {

    /**
     * Changing this name makes the console read a different, empty file, so every stored setting
     * falls back to its default.
     */
    private static final String KEY_SHARED_PREF_NAME = "DevConsole_v5";
    private static final String KEY_DEVEL_MODE_ENABLED = "develModeEnabled";
    private static final String KEY_LOGGING_ENABLED = "loggingEnabled";
    /**
     * The server and shake choices are stored as enum constant names and turned back into
     * constants with valueOf.
     */
    private static final String KEY_SERVER = "server";
    private static final String KEY_SHAKING_DEVICE_OPEN = "shakingDeviceOpen";

    /**
     * Assigned only in get() and never reset, so the constructor, and with it every preference
     * read, runs once per process.
     */
    private static DevConsole instance;

    /**
     * The constant name is what gets persisted under KEY_SERVER and shown as the radio button
     * text; getUrl is what lands in Const.SERVER.
     */
    public static enum Server {
        production("https://api.ticketing.example/"),
        devel("https://apidev.ticketing.example/"),
        tonoLocalhost("http://devbox.example/api/");

        String url;

        private Server(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The screen a shake opens; nothing also stops initShakeDetector from building a detector at
     * all.
     */
    protected static enum ShakingDeviceOpen {
        nothing,
        console,
        log;
    }

    private static final Server DEFAULT_SERVER = Server.production;
    private boolean develModeEnabled;
    private boolean loggingEnabled;
    /**
     * Static, and read without calling get() by getServer and isUsedDevelServer, so before the
     * instance exists they see DEFAULT_SERVER.
     */
    private static Server server = DEFAULT_SERVER;
    private static ShakingDeviceOpen shakingDeviceOpen = ShakingDeviceOpen.nothing;

    /**
     * Grows with every accepted log call until clearLog empties it; nothing here is persisted.
     */
    private ArrayList<LogEntry> logEntries = new ArrayList<>();
    private HashMap<String, String> environmentValues = new HashMap<>();

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;

    /**
     * Held weakly so the console does not keep a finished activity alive; handleShakeEvent checks
     * both the reference and its target.
     */
    private WeakReference<Activity> activeActivity;

    /**
     * The order matters: initConsole must run first because the other three read develModeEnabled,
     * and initShakeDetector needs the mode set by initShakingDeviceOpen.
     */
    private DevConsole() {
        initConsole();
        initServer();
        initShakingDeviceOpen();
        initShakeDetector();
    }

    private void initConsole() {
        SharedPreferences sp = getConsoleSharedPreferences();
        develModeEnabled = sp.getBoolean(KEY_DEVEL_MODE_ENABLED, false);
        loggingEnabled = sp.getBoolean(KEY_LOGGING_ENABLED, false);
    }

    private void initServer() {
        if (develModeEnabled) {
            SharedPreferences sp = getConsoleSharedPreferences();
            String serverStr = sp.getString(KEY_SERVER, DEFAULT_SERVER.name());
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // constant, for example after an enum constant is renamed.
            server = Server.valueOf(serverStr);
            // Both branches set Const.SERVER, so once the instance exists other code reading it
            // sees the chosen server.
            Const.SERVER = server.getUrl();
        } else {
            server = DEFAULT_SERVER;
            Const.SERVER = server.getUrl();
        }
    }

    /**
     * With devel mode off the field keeps its initial value nothing, which makes initShakeDetector
     * return early.
     */
    private void initShakingDeviceOpen() {
        if (develModeEnabled) {
            SharedPreferences sp = getConsoleSharedPreferences();
            String shakingDeviceOpenStr = sp.getString(KEY_SHAKING_DEVICE_OPEN, ShakingDeviceOpen.nothing.name());
            shakingDeviceOpen = ShakingDeviceOpen.valueOf(shakingDeviceOpenStr);
        }
    }

    private void initShakeDetector() {

        // Returning here leaves mSensorManager null, which is how registerActivity and
        // unregisterActivity know no detector exists.
        if (!develModeEnabled || shakingDeviceOpen == ShakingDeviceOpen.nothing) {
            return;
        }

        // The detector is only created here; it starts receiving readings when registerActivity
        // registers it as a listener.
        mSensorManager = (SensorManager) QuavaniaLibrary.get().getContext().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                handleShakeEvent(count);
            }
        });
    }

    /**
     * The count is ignored. The mode is read on every shake, so switching between console and log
     * applies at the next shake. Switching away from nothing does not apply, because the detector
     * exists only if it was built at construction. If the mode is nothing, no case matches and the
     * shake is dropped.
     */
    private void handleShakeEvent(int count) {
        if (activeActivity != null && activeActivity.get() != null) {
            switch (getShakingDeviceOpen()) {
                case console:
                    DevConsoleActivity.start(activeActivity.get());
                    break;
                case log:
                    DevConsoleLogActivity.start(activeActivity.get());
                    break;
            }
        }
    }

    /**
     * Each call replaces the remembered activity and registers the detector for accelerometer
     * readings at normal delay; pair it with unregisterActivity.
     */
    public static void registerActivity(SimpleActivity simpleActivity) {
        if (isDevelModeEnabled() && get().mSensorManager != null) {
            get().activeActivity = new WeakReference<Activity>(simpleActivity);
            get().mSensorManager.registerListener(get().mShakeDetector, get().mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static void unregisterActivity(SimpleActivity simpleActivity) {
        // The argument is not compared, so this forgets whichever activity registered last, even
        // with devel mode off.
        if (get().activeActivity != null) {
            get().activeActivity.clear();
        }
        if (isDevelModeEnabled() && get().mSensorManager != null) {
            get().mSensorManager.unregisterListener(get().mShakeDetector);
        }
    }

    /**
     * Creates the single instance lazily. Building it reads preferences through
     * QuavaniaLibrary, so the library context must be available before the first call.
     */
    protected static DevConsole get() {
        if (instance == null) {
            instance = new DevConsole();
        }
        return instance;
    }

    public static boolean isUsedDevelServer() {
        return server == Server.devel;
    }

    /**
     * The first call builds the instance and reads all preferences.
     */
    public static boolean isDevelModeEnabled() {
        return get().develModeEnabled;
    }

    /**
     * Only the flag changes here. Server, shake mode and the detector are read in the constructor,
     * which runs once per process, so those stored choices apply from the next process start.
     */
    public static void enableDevelMode() {
        get().develModeEnabled = true;
        SharedPreferences sp = get().getConsoleSharedPreferences();
        sp.edit().putBoolean(KEY_DEVEL_MODE_ENABLED, get().develModeEnabled).commit();
    }

    protected static void disableDevelMode() {
        // This must come before the flag goes false, because setServer ignores calls while devel
        // mode is off. It resets both the static server and Const.SERVER to production and stores
        // that.
        setServer(DEFAULT_SERVER);
        get().develModeEnabled = false;
        SharedPreferences sp = get().getConsoleSharedPreferences();
        sp.edit().putBoolean(KEY_DEVEL_MODE_ENABLED, get().develModeEnabled).commit();
    }

    public static String getDefaultServerUrl() {
        return DEFAULT_SERVER.getUrl();
    }

    protected static Server getServer() {
        return server;
    }

    public static String getServerUrl() {
        return getServer().getUrl();
    }

    /**
     * The static field and Const.SERVER change immediately, so code reading Const.SERVER
     * afterwards uses the new URL in this process too.
     */
    protected static void setServer(Server server) {
        if (get().develModeEnabled) {
            SharedPreferences sp = get().getConsoleSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();

            DevConsole.server = server;
            Const.SERVER = server.getUrl();

            editor.putString(KEY_SERVER, server.name());
            editor.commit();
        }
    }

    protected static ShakingDeviceOpen getShakingDeviceOpen() {
        return shakingDeviceOpen;
    }

    /**
     * handleShakeEvent reads this value at each shake, so a change between console and log is
     * picked up without restarting.
     */
    protected static void setShakingDeviceOpen(ShakingDeviceOpen value) {
        if (get().develModeEnabled) {
            SharedPreferences sp = get().getConsoleSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();

            shakingDeviceOpen = value;

            editor.putString(KEY_SHAKING_DEVICE_OPEN, shakingDeviceOpen.name());
            editor.commit();
        }
    }

    /**
     * Every call fetches the file again through the QuavaniaLibrary context, which must already be
     * set up.
     */
    private SharedPreferences getConsoleSharedPreferences() {
        return QuavaniaLibrary.get().getContext().getSharedPreferences(KEY_SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Both flags must be true. For example, a stored logging true with devel mode off yields
     * false, and log() then drops entries.
     */
    public static boolean isLoggingEnabled() {
        return get().develModeEnabled && get().loggingEnabled;
    }

    /**
     * disableDevelMode leaves this stored flag untouched, so after turning devel mode back on,
     * logging resumes with its earlier value.
     */
    protected static void setLoggingEnabled(boolean loggingEnabled) {
        if (get().develModeEnabled) {
            get().loggingEnabled = loggingEnabled;

            get().getConsoleSharedPreferences()
                    .edit()
                    .putBoolean(KEY_LOGGING_ENABLED, loggingEnabled)
                    .commit();
        }
    }

    /**
     * Uses the same text as both the short text shown in the list row and the full text shown on
     * the detail screen.
     */
    public static void log(String tag, String text) {
        if (!isLoggingEnabled()) {
            return;
        }

        LogEntry log = new LogEntry();
        log.timestamp = System.currentTimeMillis();
        log.tag = tag;
        log.shortText = text;
        log.text = text;

        get().logEntries.add(log);
        Log.i(tag, text);
    }

    /**
     * shortText fills the list row; text is what Logcat gets and what the detail screen shows.
     */
    public static void log(String tag, String shortText, String text) {
        if (!isLoggingEnabled()) {
            return;
        }

        LogEntry log = new LogEntry();
        log.timestamp = System.currentTimeMillis();
        log.tag = tag;
        log.shortText = shortText;
        log.text = text;

        get().logEntries.add(log);
        Log.i(tag, text);
    }

    /**
     * An instance method, so callers reach it as DevConsole.get().clearLog().
     */
    protected void clearLog() {
        logEntries.clear();
    }

    /**
     * Returns the live list itself, so callers see later additions and clears; the log screens
     * index into it by position.
     */
    public static ArrayList<LogEntry> getLogEntries() {
        return get().logEntries;
    }

    /**
     * Builds a new list of the entries whose tag equals the argument, in logging order; it is
     * empty when none match.
     */
    public static ArrayList<LogEntry> getLogEntries(String tag) {
        ArrayList<LogEntry> entries = new ArrayList<>();
        for (LogEntry entry : get().logEntries) {
            if (entry.tag.equals(tag)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * put replaces the value of an existing key, so each key appears once in the console screen.
     */
    public static void logEnvironmentalValue(String key, String value) {
        get().environmentValues.put(key, value);
    }

    public static HashMap<String, String> getEnvironmentalValues() {
        return get().environmentValues;
    }

    /**
     * The fields are filled only by the log methods in this package; other code reads them through
     * the getters.
     */
    public static class LogEntry {
        long timestamp;
        String tag;
        String shortText;
        String text;

        public long getTimestamp() {
            return timestamp;
        }

        public String getTag() {
            return tag;
        }

        public String getShortText() {
            return shortText;
        }

        public String getText() {
            return text;
        }
    }
}
