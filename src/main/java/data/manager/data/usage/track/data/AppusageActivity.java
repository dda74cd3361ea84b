/*
 * Two spinners drive one loader. Any change of range or network calls loadAppUsage, which turns
 * the two selections into codes and starts a new AppUsageTask that fills the list, progress bar
 * and empty view. The network labels are built first so that their count can map the last position
 * to the Wi-Fi code. Only the most recently started task is kept, and onDestroy cancels that one.
 */
package data.manager.data.usage.track.data;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import data.manager.data.usage.track.data.stats.AppUsageTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-app usage list for a chosen range (last hour to all time) and network. Network codes
 * follow AppUsageTask: 0 SIM one, 1 SIM two, 2 Wi-Fi; the Wi-Fi label is always the last one.
 */
public class AppusageActivity extends ToolbarActivity {

    private MaterialSpinner rangeSpinner;
    private Spinner networkSpinner;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private List<String> networkLabels;
    private AppUsageTask usageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appusage);
        setUpToolbar(R.string.app_usage);

        rangeSpinner = findViewById(R.id.ms);
        networkSpinner = findViewById(R.id.spinner);
        recyclerView = findViewById(R.id.recyclerView_appusage);
        progressBar = findViewById(R.id.dataUsageMProgressBar);
        emptyView = findViewById(R.id.li_NoDataUsage);

        networkLabels = new ArrayList<>();
        networkLabels.add(getString(R.string.sim_1));
        // The SIM 2 label appears only when the MultipleSim preferences say IsDualSim. A missing
        // flag counts as single SIM, which gives two labels instead of three.
        if (getSharedPreferences("MultipleSim", Context.MODE_PRIVATE).getBoolean("IsDualSim", false)) {
            networkLabels.add(getString(R.string.sim_2));
        }
        networkLabels.add(getString(R.string.wifi));
        ArrayAdapter<String> networkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, networkLabels);
        networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkSpinner.setAdapter(networkAdapter);

        rangeSpinner.setItems(getString(R.string.last_hour), getString(R.string.last_tweleve_hours),
                getString(R.string.today), getString(R.string.yesterday), getString(R.string.week),
                getString(R.string.month), getString(R.string.all_time));
        // Index 6 is All time, the last of the seven items. The range index goes to AppUsageTask
        // unchanged, so the item order here fixes the range codes.
        rangeSpinner.setSelectedIndex(6);

        rangeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                loadAppUsage();
            }
        });
        networkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadAppUsage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadAppUsage() {
        int position = networkSpinner.getSelectedItemPosition();
        // Maps a position to a network code. With a single SIM the labels are [SIM 1, Wi-Fi]:
        // position 1 equals size-1 and becomes 2, and position 0 stays 0. With dual SIM, positions
        // 0, 1 and 2 stay 0, 1 and 2.
        int network = position == networkLabels.size() - 1 ? 2 : position;
        // Each load builds a new task because an AsyncTask instance can be executed only once.
        usageTask = new AppUsageTask(getApplicationContext(), progressBar, recyclerView,
                rangeSpinner.getSelectedIndex(), network, emptyView);
        usageTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (usageTask != null) {
            usageTask.cancel(true);
        }
        super.onDestroy();
    }
}
