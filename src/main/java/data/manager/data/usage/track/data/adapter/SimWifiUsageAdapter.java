/*
 * Shows rows of Wi-Fi and SIM data usage that start as raw byte counts in DataUsage, using the
 * item_sim_wifi_info layout. bindItem turns each count into display text with
 * DataSizeFormatter.formatBytes and works out each total itself as received plus sent. The
 * second-SIM block follows the public dualSimEnabled flag. The flag hides that block when a row
 * view is created and skips filling it when binding, so it and the sim1Name and sim2Name labels
 * must be set before the RecyclerView creates rows.
 */
package data.manager.data.usage.track.data.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.stats.DataSizeFormatter;
import data.manager.data.usage.track.data.model.DataUsage;

import java.util.List;

/* Adapter class to load the Sim & Wifi usage details */

public class SimWifiUsageAdapter extends RecyclerView.Adapter<SimWifiUsageAdapter.SimWifiUsageViewHolder> {

    private LayoutInflater inflater;
    /**
     * Holds the most recently bound entry; it is written on every bind.
     */
    DataUsage currentModel;
    private List<DataUsage> items;
    /**
     * Defaults to true. Only onCreateViewHolder hides the block, so changing the flag after rows
     * exist leaves those rows' layout as it was.
     */
    public boolean dualSimEnabled = true;
    /**
     * Header labels copied into each row on every bind; callers may replace them before rows are
     * bound.
     */
    public String sim1Name = "SIM 1" , sim2Name = "SIM 2";

    private Context context;
    private SharedPreferences preferences;

    public SimWifiUsageAdapter(Context context, List<DataUsage> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Opens the app-private "MultipleSim" SharedPreferences file with the given context.
        preferences = context.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // The row count tracks the size of the shared list; with zero items no rows are created.
        return items.size();
    }

    @NonNull
    @Override
    public SimWifiUsageAdapter.SimWifiUsageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The parent is passed only so layout params are resolved. attachToRoot is false because
        // RecyclerView adds the row itself.
        View v = inflater.inflate(R.layout.item_sim_wifi_info, viewGroup, false);

        // Setting GONE on the second-SIM container drops both its content and its space from the
        // row.
        if(!dualSimEnabled){
            v.findViewById(R.id.dualSimVisibility).setVisibility(View.GONE);
        }

        return new SimWifiUsageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimWifiUsageViewHolder simWifiUsageViewHolder, int position) {
        // RecyclerView supplies an index that is valid for items as long as the adapter was
        // notified of list changes.
        currentModel = items.get(position);
        simWifiUsageViewHolder.bindItem(currentModel, position);
    }

    /**
     * Finds the row's text views once per holder so that recycled rows can be rebound cheaply.
     */
    class SimWifiUsageViewHolder extends RecyclerView.ViewHolder {

        final SimWifiUsageAdapter adapter;
        TextView txt_datausage_title, txt_datausage_simtwo_total, txt_datausage_simtwo_send, txt_datausage_simtwo_rx, txt_datausage_simone_total, txt_datausage_simone_send, txt_datausage_simone_rx,
                txt_datausage_wifi_total, txt_datausage_wifi_send, txt_datausage_wifi_rx, txt_simtwo, txt_simone;
        DataUsage model;
        int position;

        SimWifiUsageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adapter = SimWifiUsageAdapter.this;

            // Es werden die TextViews identifiziert
            txt_datausage_title = (itemView.findViewById(R.id.txt_datausage_title));
            txt_datausage_wifi_rx = (itemView.findViewById(R.id.txt_datausage_wifi_rx));
            txt_datausage_wifi_send = (itemView.findViewById(R.id.txt_datausage_wifi_send));
            txt_datausage_wifi_total = (itemView.findViewById(R.id.txt_datausage_wifi_total));
            txt_datausage_simone_rx = (itemView.findViewById(R.id.txt_datausage_simone_rx));
            txt_datausage_simone_send = (itemView.findViewById(R.id.txt_datausage_simone_send));
            txt_datausage_simone_total = (itemView.findViewById(R.id.txt_datausage_simone_total));
            txt_datausage_simtwo_rx = (itemView.findViewById(R.id.txt_datausage_simtwo_rx));
            txt_datausage_simtwo_send = (itemView.findViewById(R.id.txt_datausage_simtwo_send));
            txt_datausage_simtwo_total = (itemView.findViewById(R.id.txt_datausage_simtwo_total));
            txt_simone = (itemView.findViewById(R.id.txt_simone));
            txt_simtwo = (itemView.findViewById(R.id.txt_simtwo));
        }

        public void bindItem(DataUsage model, int position) {

            // Es werden die Daten an die TextViews gebunden
            txt_datausage_title.setText(model.getName());

            // Raw byte counts are formatted here; the model keeps numbers, unlike FormattedUsage,
            // which supplies ready-made strings.
            txt_datausage_wifi_rx.setText(DataSizeFormatter.formatBytes(model.getWifiReceived()));
            txt_datausage_wifi_send.setText(DataSizeFormatter.formatBytes(model.getWifiSent()));
            // Worked example: 300 bytes received and 200 sent are summed before formatting, so the
            // total shown is formatBytes(500) and not a joined string.
            txt_datausage_wifi_total.setText(DataSizeFormatter.formatBytes(model.getWifiReceived() + model.getWifiSent()));

            txt_datausage_simone_rx.setText(DataSizeFormatter.formatBytes(model.getSimOneReceived()));
            txt_datausage_simone_send.setText(DataSizeFormatter.formatBytes(model.getSimOneSent()));
            // The SIM one total uses the same received-plus-sent rule as Wi-Fi.
            txt_datausage_simone_total.setText(DataSizeFormatter.formatBytes(model.getSimOneReceived() +model.getSimOneSent()));

            // The first SIM label is written on every bind, whether one or two SIMs are shown.
            txt_simone.setText(adapter.sim1Name);

            // Falls Dual Sim aktiviert ist, werden die zweite SIM-Karte angezeigt
            if(adapter.dualSimEnabled) {
                txt_simtwo.setText(adapter.sim2Name);
                // These views are filled only when dual SIM is on. Otherwise they keep their
                // layout or previous text inside the hidden container.
                txt_datausage_simtwo_rx.setText(DataSizeFormatter.formatBytes(model.getSimTwoReceived()));
                txt_datausage_simtwo_send.setText(DataSizeFormatter.formatBytes(model.getSimTwoSent()));
                // The second SIM's total is its received plus sent, summed before formatting, like
                // the other totals.
                txt_datausage_simtwo_total.setText(DataSizeFormatter.formatBytes(model.getSimTwoReceived() + model.getSimTwoSent()));
            }
            // The row's position and model are recorded on the holder each time it is bound.
            this.position = position;
            this.model = model;
        }
    }
}
