/*
 * Shows ScoreModel entries as team name and score in rows of team_item_layout. It needs nothing
 * but the list, which it holds by reference.
 */
package beldedor.solutions.teva.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.ScoreModel;

import java.util.ArrayList;

/**
 * Lists each team with its score.
 */
public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.ViewHolder> {
    private ArrayList<ScoreModel> equipos;

    public TeamAdapter(ArrayList<ScoreModel> equipos) {
        this.equipos = equipos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ScoreModel equipo = equipos.get(position);
        holder.team.setText(equipo.getTeam());
        // The score must go through String.valueOf. TextView.setText(int) would treat the number
        // as a string resource id and fail to find a resource for most scores.
        holder.score.setText(String.valueOf(equipo.getScore()));
    }

    @Override
    public int getItemCount() {
        // The list must not be null; there is no guard here as there is in VideosAdapter.
        return equipos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView team;
        private TextView score;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            team = itemView.findViewById(R.id.team);
            score = itemView.findViewById(R.id.score);
        }
    }
}
