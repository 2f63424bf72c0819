/*
 * Shows VideoModel entries as thumbnail, title, text and date in rows of video_item_layout. Each
 * bind loads the thumbnail from Almacen's base URL and sets a click listener that opens
 * VideoActivity. The listener passes the video's URL, type and text as extras.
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
import beldedor.solutions.teva.activities.modules.VideoActivity;
import beldedor.solutions.teva.model.VideoModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Lists the event's videos. The list may be null before the first answer arrives, and then nothing
 * is shown. Tapping a video opens the player.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {
    private ArrayList<VideoModel> videos;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;

    public VideosAdapter(ArrayList<VideoModel> videos, Context ctx, Almacen almacen, Activity activity) {
        this.videos = videos;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // final so the click listener below can capture this position's video. Each bind replaces
        // the listener that a recycled row held before.
        final VideoModel video = videos.get(position);
        // The thumbnail URL is the base URL, a slash, then the thumbnail path, for example "B" and
        // "t/1.jpg" give "B/t/1.jpg".
        Glide.with(ctx).load(Uri.parse(almacen.getBaseUrl() + "/" + video.getThumbnail())).into(holder.thumbnail);
        holder.title.setText(video.getTitle());
        holder.text.setText(video.getText());
        // The date string is shown as received, with no formatting.
        holder.date.setText(video.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoActivity.class);
                // VideoActivity must read these three extras under the keys "url", "type" and
                // "desc". desc carries the same text shown in the row.
                intent.putExtra("url", video.getUrl());
                intent.putExtra("type", video.getType());
                intent.putExtra("desc", video.getText());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder and get()
        // is never reached on null.
        return videos == null ? 0 : videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView title;
        private TextView text;
        private TextView date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The thumbnail view has the id imagen in video_item_layout.
            thumbnail = itemView.findViewById(R.id.imagen);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date);
        }
    }
}
