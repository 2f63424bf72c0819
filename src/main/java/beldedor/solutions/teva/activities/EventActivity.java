/*
 * Makes the event picked on the previous screen the current one in the shared Almacen object,
 * titles the toolbar with its name and wires each module button to its screen. The event id is
 * stored before getEvento is read, so the Twitter address and the toolbar title are read after the
 * new id is in place. Nine buttons open their screen directly through openOnClick. The word search
 * button instead goes through getWordSearch, which fetches the puzzle, stores it in Almacen and
 * only then starts SopaDeLetrasActivity.
 */
package beldedor.solutions.teva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.DocumentsActivity;
import beldedor.solutions.teva.activities.modules.EncuestasActivity;
import beldedor.solutions.teva.activities.modules.MainActivitiesActivity;
import beldedor.solutions.teva.activities.modules.SopaDeLetrasActivity;
import beldedor.solutions.teva.activities.modules.TrophyActivity;
import beldedor.solutions.teva.activities.modules.TwitterActivity;
import beldedor.solutions.teva.activities.modules.VideoListActivity;
import beldedor.solutions.teva.activities.modules.VideoSendActivity;
import beldedor.solutions.teva.model.SopasDeLetrasModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen of the chosen event: one button per module.
 */
public class EventActivity extends AppCompatActivity {

    /**
     * The application object, cast once in onCreate. It holds the current event, and getWordSearch
     * also leaves the fetched puzzle in it.
     */
    private Almacen almacen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_layout);

        almacen = (Almacen) getApplication();
        // Without the extra, the event already kept stays the current one.
        almacen.setIdEvento(getIntent().getIntExtra("idEvento", almacen.getIdEvento()));
        // The event's url is stored in Almacen as the Twitter address; the planning button passes
        // TwitterActivity no extras.
        almacen.setTwitterUrl(almacen.getEvento().getUrl());

        Utils.setToolbar(this, almacen.getEvento().getName());

        openOnClick(R.id.agendabutton, AgendaDetailActivity.class);
        openOnClick(R.id.activitiesbutton, MainActivitiesActivity.class);
        openOnClick(R.id.documentsbutton, DocumentsActivity.class);
        openOnClick(R.id.pollsbutton, EncuestasActivity.class);
        openOnClick(R.id.videosbutton, VideoListActivity.class);
        openOnClick(R.id.videocollagebutton, VideoSendActivity.class);
        openOnClick(R.id.planningbutton, TwitterActivity.class);
        openOnClick(R.id.chatsbutton, ChatsActivity.class);
        openOnClick(R.id.scoresbutton, TrophyActivity.class);
        // This button does not use openOnClick because a fetch has to finish before its screen can
        // open.
        findViewById(R.id.wordsearchbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWordSearch();
            }
        });
    }

    /**
     * Attaches a listener that starts the given screen with a bare intent carrying no extras. The
     * class is final so that the anonymous listener can capture it.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EventActivity.this, screen));
            }
        });
    }

    /**
     * Fetches the event's word search, keeps it and then opens its screen; an event without one
     * says so and stays open.
     */
    private void getWordSearch() {
        Utils.getData(this, getString(R.string.getwordsearchurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                // An empty data array means the event has no word search: a dialog says so and no
                // screen opens.
                JSONArray data = json.getJSONArray("data");
                if (data.length() == 0) {
                    Utils.ShowAlertDialog(getString(R.string.empty), EventActivity.this);
                    return;
                }
                // Only the first entry is used; any further entries are ignored.
                JSONObject object = data.getJSONObject(0);
                SopasDeLetrasModel sopa = new SopasDeLetrasModel();
                sopa.setId(object.getInt("id"));
                ArrayList<String> palabras = new ArrayList<>();
                // Words are copied in server order; for example, a words array of "SOL" and "MAR"
                // gives a palabras list of size 2 in that order.
                JSONArray words = object.getJSONArray("words");
                for (int i = 0; i < words.length(); i++) {
                    palabras.add(words.getString(i));
                }
                sopa.setPalabras(palabras);
                // The puzzle is stored before startActivity so that it is already in Almacen when
                // the next screen starts.
                almacen.setSopa(sopa);
                startActivity(new Intent(EventActivity.this, SopaDeLetrasActivity.class));
            }
        });
    }
}
