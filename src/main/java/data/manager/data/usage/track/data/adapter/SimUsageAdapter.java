/*
 * Shows rows of ready-made usage strings for Wi-Fi and for one or two SIM cards, using the
 * item_sim_wifi_info layout. Each FormattedUsage already holds received, sent and total texts, so
 * bindItem only copies them into the cached text views. The public dualSimEnabled flag and the
 * sim1Name and sim2Name labels must be set before the list is shown. The flag is checked when a
 * row is created, to hide the second-SIM block, and again when a row is bound, to skip filling
 * that block.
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
import data.manager.data.usage.track.data.model.FormattedUsage;

import java.util.List;

/* Adapter class to load the Sim & Wifi usage details */
@SuppressWarnings("ALL")
public class SimUsageAdapter extends RecyclerView.Adapter<SimUsageAdapter.SimUsageViewHolder> {

    private LayoutInflater inflater;
    private FormattedUsage currentModel;
    private List<FormattedUsage> items;

    /**
     * Defaults to showing both SIMs. onCreateViewHolder reads it only for new rows, so rows that
     * already exist keep their second-SIM block visible if it changes later.
     */
    public boolean dualSimEnabled = true;
    private Context context;
    /**
     * Default labels for the SIM headers. Each bind copies them unchanged into every row.
     */
    public String sim1Name = "SIM 1", sim2Name = "SIM 2";

    private SharedPreferences preferences;

    public SimUsageAdapter(Context context, List<FormattedUsage> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Opens the app-private "MultipleSim" preferences file with the constructor's context.
        preferences = context.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
    }


    @Override
    public int getItemCount() {
        // The row count follows the list size; an empty list shows no rows.
        return items.size();
    }

    @NonNull
    @Override
    public SimUsageAdapter.SimUsageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(R.layout.item_sim_wifi_info, viewGroup, false);

        // GONE removes the whole second-SIM container and the space it takes. A recycled holder
        // keeps whatever visibility it was created with.
        if (!dualSimEnabled) {
            v.findViewById(R.id.dualSimVisibility).setVisibility(View.GONE);
        }

        return new SimUsageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimUsageViewHolder simUsageViewHolder, int position) {
        // position comes from RecyclerView and must be a valid index into items.
        currentModel = items.get(position);
        simUsageViewHolder.bindItem(currentModel, position);
    }

    /**
     * Caches all twelve text views once per row, so binding is only setText calls.
     */
    class SimUsageViewHolder extends RecyclerView.ViewHolder {

        final SimUsageAdapter adapter;
        TextView txt_datausage_title, txt_datausage_simtwo_total, txt_datausage_simtwo_send, txt_datausage_simtwo_rx, txt_datausage_simone_total, txt_datausage_simone_send, txt_datausage_simone_rx,
                txt_datausage_wifi_total, txt_datausage_wifi_send, txt_datausage_wifi_rx, txt_simtwo, txt_simone;
        FormattedUsage model;
        int position;

        SimUsageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adapter = SimUsageAdapter.this;
            // The IDs must exist in item_sim_wifi_info; findViewById returns null for a missing
            // ID, and the later setText then fails.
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

        public void bindItem(FormattedUsage model, int position) {
            txt_datausage_title.setText(model.getName());
            txt_datausage_wifi_rx.setText(model.getWifiReceived());
            txt_datausage_wifi_send.setText(model.getWifiSent());
            txt_datausage_wifi_total.setText(model.getWifiTotal());

            txt_datausage_simone_rx.setText(model.getSimOneReceived());
            txt_datausage_simone_send.setText(model.getSimOneSent());
            txt_datausage_simone_total.setText(model.getSimOneTotal());

            // The first SIM label is set on every bind, whatever the dual-SIM setting.
            txt_simone.setText(adapter.sim1Name);

            // With a single SIM the second-SIM views are left untouched. They sit inside the
            // container hidden at creation, so stale text there is not visible.
            if (adapter.dualSimEnabled) {
                txt_simtwo.setText(adapter.sim2Name);
                txt_datausage_simtwo_rx.setText(model.getSimTwoReceived());
                txt_datausage_simtwo_send.setText(model.getSimTwoSent());
                txt_datausage_simtwo_total.setText(model.getSimTwoTotal());
            }

            this.position = position;
            this.model = model;
        }
    }
}
