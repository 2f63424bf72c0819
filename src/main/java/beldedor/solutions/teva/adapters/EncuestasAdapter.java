/*
 * Binds a list of PollModel entries to rows of poll_item_layout, one row per element in list
 * order. RecyclerView calls onCreateViewHolder to inflate a row and look up its four views once.
 * It then calls onBindViewHolder to fill the title, description, rating and comment for a
 * position, within the range that getItemCount gives.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.simpleratingbar.SimpleRatingBar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.PollModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Lists the event's polls with their rating and comment.
 */
public class EncuestasAdapter extends RecyclerView.Adapter<EncuestasAdapter.ViewHolder> {
    /**
     * Held by reference: edits to this list appear on screen only after the adapter is notified
     * through RecyclerView's notify methods.
     */
    private ArrayList<PollModel> encuestas;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;

    public EncuestasAdapter(ArrayList<PollModel> encuestas, Context ctx, Almacen almacen, Activity activity) {
        this.encuestas = encuestas;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the layout parameters in poll_item_layout take effect.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PollModel encuesta = encuestas.get(position);
        holder.title.setText(encuesta.getTitle());
        holder.description.setText(encuesta.getDesc());
        // The int rating goes straight to the rating bar, and nothing here checks its range.
        holder.ratingBar.setRating(encuesta.getRating());
        holder.comment.setText(encuesta.getComentario());
    }

    @Override
    public int getItemCount() {
        // Unlike VideosAdapter, this count has no null guard, so the list passed to the
        // constructor must not be null.
        return encuestas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;
        private SimpleRatingBar ratingBar;
        private TextView comment;

        /**
         * Each view is looked up once per row here, so a recycled row is rebound without searching
         * its view tree again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            ratingBar = itemView.findViewById(R.id.ratingbar);
            comment = itemView.findViewById(R.id.comment);
        }
    }
}
