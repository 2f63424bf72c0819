/*
 * Shows ActivityModel entries as an image and a name in rows of activity_item_layout. Each bind
 * builds the image URL from Almacen's base URL and sets a click listener that picks the target
 * screen from the activity's type string and passes its cId. The statistics flag, fixed at
 * construction, changes only where Questions activities lead.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ARActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesAgendaActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesQuestionsActivity;
import beldedor.solutions.teva.activities.modules.StatisticsActivity;
import beldedor.solutions.teva.model.ActivityModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Lists the event's active activities. Tapping one opens its screen by type, as
 * MainActivitiesActivity does for a single entry.
 */
public class MainActivitiesAdapter extends RecyclerView.Adapter<MainActivitiesAdapter.ViewHolder> {
    private ArrayList<ActivityModel> activities;
    private Context ctx;
    private Activity activity;
    /**
     * Set once in the constructor. When true, a Questions activity opens StatisticsActivity
     * instead of ActivitiesQuestionsActivity.
     */
    private boolean statistics;
    private Almacen almacen;

    public MainActivitiesAdapter(ArrayList<ActivityModel> activities, Context ctx, Activity activity, boolean statistics, Almacen almacen) {
        this.activities = activities;
        this.ctx = ctx;
        this.activity = activity;
        this.statistics = statistics;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ActivityModel model = activities.get(position);
        // The URL is the base URL, a slash and the image path joined as text. For example, base
        // "B" and image "img/a.png" give "B/img/a.png".
        Glide.with(ctx).load(Uri.parse(almacen.getBaseUrl() + "/" + model.getImage())).into(holder.imagen);
        holder.name.setText(model.getName());
        // A listener is set on every bind because rows are recycled. The new one replaces the
        // listener left by the item the row showed before, and it captures this position's final
        // model.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> screen = null;
                // Matching ignores case, so "questions" or "GINCANA" also match. A type outside
                // the four names leaves screen null, and the tap then does nothing.
                if (model.getType().equalsIgnoreCase("Gincana")) {
                    screen = ActivitiesAgendaActivity.class;
                } else if (model.getType().equalsIgnoreCase("Questions")) {
                    screen = statistics ? StatisticsActivity.class : ActivitiesQuestionsActivity.class;
                } else if (model.getType().equalsIgnoreCase("Areality") || model.getType().equalsIgnoreCase("Treasure Quest")) {
                    screen = ARActivity.class;
                }
                if (screen != null) {
                    Intent intent = new Intent(activity, screen);
                    // The activity's cId travels under the key "cid". The opened screen must read
                    // it with that exact key.
                    intent.putExtra("cid", model.getcId());
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagen;
        private TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.imagen);
            name = itemView.findViewById(R.id.name);
        }
    }
}
