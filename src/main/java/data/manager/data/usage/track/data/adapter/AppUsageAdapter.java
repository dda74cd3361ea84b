/*
 * Shows a list of per-app usage entries and, on Android versions above LOLLIPOP_MR1, opens
 * AppUsageStatisticsActivity for a tapped entry. onCreateViewHolder inflates one item_appusage row
 * per holder, and onBindViewHolder takes the entry at the given index and passes it to the
 * holder's bindItem. bindItem fills the name, the background and foreground texts, the percentage
 * and the icon. The constructor keeps the caller's list reference, so the caller owns that list
 * and must notify the adapter after changing it.
 */
package data.manager.data.usage.track.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import data.manager.data.usage.track.data.AppUsageStatisticsActivity;
import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.model.AppUsageItem;

import java.util.List;

/* Adapter class to show the list of Apps */

public class AppUsageAdapter extends RecyclerView.Adapter<AppUsageAdapter.AppUsageViewHolder> {

    /**
     * Built once from the constructor's context and reused for every row that is created.
     */
    private LayoutInflater layoutInflater;
    private AppUsageItem currentModel;
    /**
     * The same list object the caller passed in; the click handler also reads it at click time.
     */
    public List<AppUsageItem> list;
    /**
     * Used by the holder for string resources and Glide, and by the click handler to start the
     * statistics screen.
     */
    public Context context;

    public AppUsageAdapter(Context context, List<AppUsageItem> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so nothing is inflated or bound.
        return list.size();
    }

    @NonNull
    @Override
    public AppUsageAdapter.AppUsageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed so the row's layout params resolve, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        View v = layoutInflater.inflate(R.layout.item_appusage, viewGroup, false);
        return new AppUsageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AppUsageAdapter.AppUsageViewHolder appUsageViewHolder, final int i) {
        currentModel = list.get(i);
        appUsageViewHolder.bindItem(currentModel, i);
        // Only API 23 and above get a click listener; on older versions the row is never given one
        // here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            appUsageViewHolder.lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AppUsageStatisticsActivity.class);

                    // The index i is fixed when the row is bound, and the list is read again only
                    // when the user taps. The extra keys must match the keys the receiving
                    // activity reads.
                    intent.putExtra("Uid", list.get(i).getUid());
                    intent.putExtra("AppName", list.get(i).getAppName());
                    intent.putExtra("PackageName", list.get(i).getPackageName());
                    // The stored context may not be an Activity, and starting an activity from a
                    // non-Activity context without NEW_TASK throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding a recycled row does no
     * view searches.
     */
    class AppUsageViewHolder extends RecyclerView.ViewHolder {

        final AppUsageAdapter adapter;
        TextView txt_appname, txt_background_data, txt_foreground_data, txt_appusage_per;
        LinearLayout lin;
        ImageView img_appusage_ic;
        int position;
        AppUsageItem model;

        AppUsageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adapter = AppUsageAdapter.this;
            lin = (itemView.findViewById(R.id.lin));
            txt_appname = (itemView.findViewById(R.id.txt_appname));
            txt_background_data = (itemView.findViewById(R.id.txt_background_data));
            txt_foreground_data = (itemView.findViewById(R.id.txt_foreground_data));
            img_appusage_ic = (itemView.findViewById(R.id.img_appusage_ic));
            txt_appusage_per = (itemView.findViewById(R.id.txt_appusage_per));
        }

        public void bindItem(AppUsageItem model, int position) {
            txt_appname.setText(model.getAppName());
            // Joins the label, a single space and the usage text, so label L and text T become "L
            // T".
            txt_background_data.setText(String.format("%s%s%s", adapter.context.getString(R.string.background), " ", model.getBackgroundUsageText()));
            txt_foreground_data.setText(String.format("%s%s%s", adapter.context.getString(R.string.foreground), " ", model.getForegroundUsageText()));
            txt_appusage_per.setText(model.getPercentageText());
            // Glide loads the icon asynchronously and shows the placeholder until then. The
            // request is tied to the adapter's context.
            Glide.with(adapter.context)
                    .load(model.getIconUri())
                    .placeholder(R.drawable.ic_launcher_background).into(img_appusage_ic);
            this.position = position;
            this.model = model;
        }
    }
}
