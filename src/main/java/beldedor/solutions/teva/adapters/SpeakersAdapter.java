/*
 * Shows SpeakerItem entries as a picture, a name and a subtitle in rows of speaker_item_layout.
 * Pictures are loaded with Glide from Almacen's base URL joined to each item's image path. Rows
 * take no taps.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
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
import beldedor.solutions.teva.model.SpeakerItem;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Lists the speakers of an agenda item: picture, name and company.
 */
public class SpeakersAdapter extends RecyclerView.Adapter<SpeakersAdapter.ViewHolder> {
    private ArrayList<SpeakerItem> speakers;
    private Activity activity;
    private Almacen almacen;

    /**
     * The list is kept by reference and must not be null, because getItemCount reads its size
     * directly.
     */
    public SpeakersAdapter(ArrayList<SpeakerItem> speakers, Activity activity, Almacen almacen) {
        this.speakers = speakers;
        this.activity = activity;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SpeakerItem speaker = speakers.get(position);
        // Glide.with(activity) ties each load to the activity's lifecycle, so loads still pending
        // stop when it is destroyed. The URL is the base URL, a slash, then the image path.
        Glide.with(activity).load(Uri.parse(almacen.getBaseUrl() + "/" + speaker.getImageUrl())).into(holder.imagen);
        holder.name.setText(speaker.getName());
        // The item's subtitle is what fills the company view.
        holder.company.setText(speaker.getSubTitle());
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagen;
        private TextView name;
        private TextView company;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.imagen);
            name = itemView.findViewById(R.id.name);
            company = itemView.findViewById(R.id.company);
        }
    }
}
