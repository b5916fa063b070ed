/*
 * Lists the in-memory console log in a ListView backed by a private copy of DevConsole's entries,
 * taken in onCreate. Entries logged while the screen is open show up only when it is created again
 * or cleared. Each row shows the time, tag and short text. Tapping a row opens
 * DevConsoleLogItemActivity with the row's position, which that screen looks up in DevConsole's
 * live list.
 */
package sk.quavania.library.dev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import sk.quavania.library.R;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.Utils;

public class DevConsoleLogActivity extends SimpleActivity {

    ListView listView;
    BaseAdapter adapter;

    /**
     * A copy, so the adapter's data does not change under it when new entries are logged
     * elsewhere.
     */
    ArrayList<DevConsole.LogEntry> logEntries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_console_log_activity);

        logEntries.addAll(DevConsole.getLogEntries());

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new LogAdapter();
        listView.setAdapter(adapter);

        findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared log is cleared first, so refilling the copy right after picks up what
                // remains, normally nothing. notifyDataSetChanged then redraws the emptied list.
                DevConsole.get().clearLog();
                logEntries.clear();
                logEntries.addAll(DevConsole.getLogEntries());
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DevConsoleLogActivity.class);
        activity.startActivity(intent);
    }

    private static class LogViewHolder {
        View itemView;
        TextView time;
        TextView tag;
        TextView text;
    }

    private class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (logEntries == null) {
                return 0;
            }
            return logEntries.size();
        }

        @Override
        public DevConsole.LogEntry getItem(int i) {
            return logEntries.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            LogViewHolder viewHolder = null;

            // A new row is inflated only when there is no recycled view; the holder kept in its
            // tag saves repeated findViewById calls.
            if (view == null) {
                viewHolder = new LogViewHolder();
                view = getLayoutInflater().inflate(R.layout.dev_console_log_activity_log_entry_item, viewGroup, false);
                viewHolder.itemView = view.findViewById(R.id.item_view);
                viewHolder.time = (TextView) view.findViewById(R.id.time);
                viewHolder.tag = (TextView) view.findViewById(R.id.tag);
                viewHolder.text = (TextView) view.findViewById(R.id.text);

                view.setTag(viewHolder);
            } else {
                viewHolder = (LogViewHolder) view.getTag();
            }

            DevConsole.LogEntry entry = getItem(position);

            // Milliseconds are divided by 1000 and narrowed to int seconds before formatting. For
            // example, 1500000000123 ms becomes 1500000000.
            viewHolder.time.setText(Utils.convertTimestamp((int) (entry.getTimestamp() / 1000), "d.M.yyyy HH:mm"));
            viewHolder.tag.setText(entry.getTag());
            viewHolder.text.setText(entry.getShortText());

            // The listener is set on every bind, so a recycled row opens the position it now
            // shows, not the one it showed first.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This position matches the index in DevConsole's live list only while neither
                    // list has changed since the copy was taken.
                    DevConsoleLogItemActivity.start(DevConsoleLogActivity.this, position);
                }
            });

            return view;
        }
    }


}
