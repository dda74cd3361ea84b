/*
 * Fills a screen's data_usage_recyclerView with a SimUsageAdapter over the given rows and gives
 * the list a vertical LinearLayoutManager. The adapter is set up from the "MultipleSim"
 * preferences before it is attached.
 */
package data.manager.data.usage.track.data.stats;

import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.adapter.SimUsageAdapter;
import data.manager.data.usage.track.data.model.FormattedUsage;

import java.util.List;

/**
 * Shows formatted usage rows in a screen's data_usage_recyclerView, with the SIM layout and names
 * stored in the "MultipleSim" preferences.
 */
public class UsageViewBinder {

    public static void bind(View view, List<FormattedUsage> usageList) {
        SharedPreferences simPrefs = view.getContext().getSharedPreferences("MultipleSim", 0);
        SimUsageAdapter adapter = new SimUsageAdapter(view.getContext(), usageList);
        // IsDualSim defaults to false, so the SIM two columns stay off until it has been stored as
        // true.
        adapter.dualSimEnabled = simPrefs.getBoolean("IsDualSim", false);
        // A missing name leaves the adapter's current name in place, so only stored names replace
        // it.
        adapter.sim1Name = simPrefs.getString("SimOneName", adapter.sim1Name);
        adapter.sim2Name = simPrefs.getString("SimTwoName", adapter.sim2Name);

        RecyclerView recyclerView = view.findViewById(R.id.data_usage_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
    }
}
