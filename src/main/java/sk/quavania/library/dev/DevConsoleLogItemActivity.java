/*
 * Shows the full text of one log entry, found by its index in DevConsole's live log. The index
 * comes from the launching intent on first creation and from saved state after recreation. The
 * screen finishes at once when no entry matches.
 */
package sk.quavania.library.dev;

import android.content.Intent;
import android.os.Bundle;

import sk.quavania.library.R;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.ui.widget.TextView;

public class DevConsoleLogItemActivity extends SimpleActivity {

    private static final String KEY_LOG_ENTRY = "LogEntryPosition";

    DevConsole.LogEntry logEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);

        if (logEntry == null) {
            // Finishing before setContentView means no layout is inflated for a missing entry.
            finish();
            return;
        }

        setContentView(R.layout.dev_console_log_item_activity);

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(logEntry.getText());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current index is looked up again because entries before it may have been removed.
        // indexOf returns -1 when the entry is gone, and the range check in initData rejects -1.
        outState.putInt(KEY_LOG_ENTRY, DevConsole.getLogEntries().indexOf(logEntry));
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt(KEY_LOG_ENTRY, -1);
            // the log may have been cleared or lost since the state was saved
            if (position >= 0 && position < DevConsole.getLogEntries().size()) {
                logEntry = DevConsole.getLogEntries().get(position);
            }
        } else if (getIntent() != null && getIntent().getExtras() != null && DevConsole.getLogEntries() != null
                && DevConsole.getLogEntries().size() > getIntent().getExtras().getInt(KEY_LOG_ENTRY)) {

            // If the extra is missing, getInt returns 0, so with a non-empty log the first entry
            // is shown.
            logEntry = DevConsole.getLogEntries().get(getIntent().getExtras().getInt(KEY_LOG_ENTRY));
        }
    }

    /**
     * Takes the position in the list screen's copy, which is later resolved against DevConsole's
     * live list.
     */
    public static void start(DevConsoleLogActivity activity, int entryPosition) {
        Intent intent = new Intent(activity, DevConsoleLogItemActivity.class);
        intent.putExtra(KEY_LOG_ENTRY, entryPosition);
        activity.startActivity(intent);
    }

}
