/*
 * Shows a rally's games in a list and opens the matching screen for whichever game is tapped. The
 * history and final buttons pass the rally type along. Subclasses change behaviour only through
 * getRallyType and getGameScreen; ARActivity, for example, returns 1 and uses different game
 * screens. Each onResume refetches the games for the cid extra, builds RallyModel objects, stores
 * them in Almacen with the team and rally type, and swaps in a new adapter. openGame then packs
 * the game's fields into extras chosen by its type.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.RallyModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gincana (rally type 0) of the activity in the cid extra: its games, each opening its own
 * screen, and the buttons for the history and the final image.
 */
public class ActivitiesAgendaActivity extends AppCompatActivity {

    /**
     * Protected so that subclasses can reach the shared application object; it is assigned in
     * onCreate.
     */
    protected Almacen almacen;
    private RecyclerView rView;

    /**
     * Hook for subclasses. Its value is sent to the history and final screens and stored in
     * Almacen after each fetch.
     */
    protected int getRallyType() {
        return 0;
    }

    /**
     * Maps a game's type string to a screen. Any type other than text or select, including unknown
     * ones, falls through to MediaSendGame.
     */
    protected Class<?> getGameScreen(String type) {
        switch (type) {
            case "text":
                return TextGameActivity.class;
            case "select":
                return SelectGameActivity2.class;
            default:
                return MediaSendGame.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.games_layout);
        almacen = (Almacen) getApplication();
        Utils.setToolbar(this, getString(R.string.activities));

        rView = findViewById(R.id.rview);
        rView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        findViewById(R.id.historicbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRallyType is called at click time, so a subclass's override supplies the
                // value that is sent.
                startActivity(new Intent(ActivitiesAgendaActivity.this, HistoricActivity.class).putExtra("tiporally", getRallyType()));
            }
        });
        findViewById(R.id.finalbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitiesAgendaActivity.this, FinalGameActivity.class).putExtra("tiporally", getRallyType()));
            }
        });
    }

    /**
     * The games are fetched again each time the screen shows, so answers just sent are kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.getData(this, getString(R.string.getgamesurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                ArrayList<RallyModel> juegos = new ArrayList<>();
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // Each field is read with a getter that throws when the key is missing or has
                    // the wrong type. One incomplete game therefore ends the whole parse before
                    // anything is stored or shown.
                    JSONObject object = array.getJSONObject(i);
                    RallyModel juego = new RallyModel();
                    juego.setGameId(object.getInt("id"));
                    juego.setType(object.getString("type"));
                    juego.setPath(object.getString("path"));
                    juego.setQuestion(object.getString("question"));
                    juego.setAnswer1(object.getString("answer1"));
                    juego.setAnswer2(object.getString("answer2"));
                    juego.setAnswer3(object.getString("answer3"));
                    juego.setAnswer4(object.getString("answer4"));
                    juego.setResponse(object.getString("response"));
                    juego.setActive(object.getBoolean("active"));
                    juego.setGamePosition(object.getInt("position"));
                    juego.setVideoPath(object.getString("videopath"));
                    juegos.add(juego);
                }
                // The list, team and rally type are stored before the adapter is set, so they are
                // already in Almacen by the time any row can be tapped.
                almacen.setListaJuegos(juegos);
                almacen.setTeam(json.getString("team"));
                almacen.setRallyType(getRallyType());
                // A new adapter is made for each fetch, which replaces the previous list
                // wholesale.
                rView.setAdapter(new GamesAdapter(juegos));
            }
        }, "cid", getIntent().getStringExtra("cid"));
    }

    /**
     * Every game gets its id, list index and image path as extras. Text games also get their
     * question, select games their four options, and other types nothing more.
     */
    private void openGame(RallyModel juego, int position) {
        Intent intent = new Intent(this, getGameScreen(juego.getType()));
        intent.putExtra("gameId", juego.getGameId());
        // This is the adapter index, not the server's position field; for example, the third row
        // gives gameIndex 2 even if its position is 5.
        intent.putExtra("gameIndex", position);
        intent.putExtra("imagen", juego.getPath());
        if (juego.getType().equals("text")) {
            intent.putExtra("pregunta", juego.getQuestion());
        } else if (juego.getType().equals("select")) {
            intent.putExtra("opcion1", juego.getAnswer1());
            intent.putExtra("opcion2", juego.getAnswer2());
            intent.putExtra("opcion3", juego.getAnswer3());
            intent.putExtra("opcion4", juego.getAnswer4());
        }
        startActivity(intent);
    }

    private class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.ViewHolder> {
        private ArrayList<RallyModel> juegos;

        GamesAdapter(ArrayList<RallyModel> juegos) {
            this.juegos = juegos;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            final RallyModel juego = juegos.get(position);
            // The label is the server position followed by the question; for example, position 3
            // and "Where?" show "3. Where?".
            holder.name.setText(juego.getGamePosition() + ". " + juego.getQuestion());
            // Inactive games stay in the list but are disabled, so their rows do not fire the
            // click listener.
            holder.itemView.setEnabled(juego.isActive());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGame(juego, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return juegos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
            }
        }
    }
}
