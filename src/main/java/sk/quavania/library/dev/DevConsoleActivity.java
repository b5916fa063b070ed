/*
 * Shows the developer console screen. It has switches for devel mode and logging, radio buttons
 * for the server and shake action, a row that opens the log list, and a read-only list of
 * environment values. Every widget is set from DevConsole's current state before its listener is
 * attached, so filling the views writes nothing back. Each later user change calls the matching
 * DevConsole method, which decides whether to store it.
 */
package sk.quavania.library.dev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Set;

import sk.quavania.library.R;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.ui.widget.TextView;

public class DevConsoleActivity extends SimpleActivity {

    SwitchCompat develModeSwitch;
    SwitchCompat loggingSwitch;
    RadioGroup serverOptions;
    RadioGroup shakingOptions;
    ViewGroup environmentsHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in initViews, and initViews must run before
        // fillViews uses those fields.
        setContentView(R.layout.dev_console_activity);

        initViews();
        fillViews();
    }

    private void initViews() {
        develModeSwitch = (SwitchCompat) findViewById(R.id.devel_mode_switch);
        loggingSwitch = (SwitchCompat) findViewById(R.id.logging_switch);
        serverOptions = (RadioGroup) findViewById(R.id.server_options);
        shakingOptions = (RadioGroup) findViewById(R.id.shaking_options);
        environmentsHolder = (ViewGroup) findViewById(R.id.environments_holder);
    }

    private void fillViews() {
        // Set before the listener is attached, so showing the current state does not call enable
        // or disable.
        develModeSwitch.setChecked(DevConsole.isDevelModeEnabled());
        develModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Disabling goes back to the default server and keeps the shake choices. They are
                // ignored while the console starts with devel mode off.
                if (isChecked) {
                    DevConsole.enableDevelMode();
                } else {
                    DevConsole.disableDevelMode();
                }
            }
        });

        // Shows the combined value, so it is off while devel mode is off, whatever logging flag is
        // stored. A toggle made then is not stored, because setLoggingEnabled ignores it.
        loggingSwitch.setChecked(DevConsole.isLoggingEnabled());
        loggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DevConsole.setLoggingEnabled(isChecked);
            }
        });

        findViewById(R.id.log_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevConsoleLogActivity.start(DevConsoleActivity.this);
            }
        });

        // Three buttons cover the three Server constants, so the one matching
        // DevConsole.getServer() starts checked.
        RadioButton radioServerProduction = (RadioButton) findViewById(R.id.radio_production);
        initServerOption(DevConsole.Server.production, radioServerProduction);
        RadioButton radioServerDevel = (RadioButton) findViewById(R.id.radio_devel);
        initServerOption(DevConsole.Server.devel, radioServerDevel);
        RadioButton radioServerTonoLocalhost = (RadioButton) findViewById(R.id.radio_tonoLocalhost);
        initServerOption(DevConsole.Server.tonoLocalhost, radioServerTonoLocalhost);

        RadioButton radioShakingNothing = (RadioButton) findViewById(R.id.radio_nothing);
        // Built the same way as the server buttons, tagged with ShakingDeviceOpen constants.
        initShakingOption(DevConsole.ShakingDeviceOpen.nothing, radioShakingNothing);
        RadioButton radioConsole = (RadioButton) findViewById(R.id.radio_console);
        initShakingOption(DevConsole.ShakingDeviceOpen.console, radioConsole);
        RadioButton radioShakingLog = (RadioButton) findViewById(R.id.radio_log);
        initShakingOption(DevConsole.ShakingDeviceOpen.log, radioShakingLog);

        // Read once at creation, so values logged while this screen is open appear only when it is
        // created again.
        Set<String> keys = DevConsole.getEnvironmentalValues().keySet();
        for (String key : keys) {
            View view = createEnvironmentView(key, DevConsole.getEnvironmentalValues().get(key));
            environmentsHolder.addView(view);
        }
    }

    private void initServerOption(DevConsole.Server server, RadioButton radioButton) {
        // The listener reads the enum back from the tag of the button that fired, rather than from
        // the method argument.
        radioButton.setTag(server);
        radioButton.setText(server.name());
        if (server == DevConsole.getServer()) {
            radioButton.setChecked(true);
        }
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When the radio group moves the check, the button losing it fires with false and
                // is skipped, so each choice triggers one write.
                if (isChecked) {
                    DevConsole.Server server = (DevConsole.Server) compoundButton.getTag();
                    DevConsole.setServer(server);
                }
            }
        });
    }

    private void initShakingOption(DevConsole.ShakingDeviceOpen shaking, RadioButton radioButton) {
        radioButton.setTag(shaking);
        radioButton.setText(shaking.name());
        if (shaking == DevConsole.getShakingDeviceOpen()) {
            radioButton.setChecked(true);
        }
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    DevConsole.ShakingDeviceOpen shaking = (DevConsole.ShakingDeviceOpen) compoundButton.getTag();
                    DevConsole.setShakingDeviceOpen(shaking);
                }
            }
        });
    }

    private View createEnvironmentView(String key, String value) {
        // Inflating against the holder without attaching gives the row the holder's layout params;
        // fillViews adds it with addView.
        View view = getLayoutInflater().inflate(R.layout.dev_console_environment_value, environmentsHolder, false);

        TextView labelView = (TextView) view.findViewById(R.id.label);
        labelView.setText(key);

        TextView valueView = (TextView) view.findViewById(R.id.value);
        valueView.setText(value);

        return view;
    }

    /**
     * Starts the console with no extras; any activity can open it.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DevConsoleActivity.class);
        activity.startActivity(intent);
    }

}
