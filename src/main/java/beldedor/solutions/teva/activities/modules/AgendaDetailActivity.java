/*
 * Fetches the event's agenda once, in onCreate, and turns each entry of the data array into an
 * Agenda object. The whole list is stored in Almacen and handed to AgendaAdapter together with
 * Almacen and this activity. Each item carries one speaker id, name, company and image as plain
 * strings.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.AgendaAdapter;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's agenda: each item with its times, rating, description, location and speaker.
 */
public class AgendaDetailActivity extends AppCompatActivity {

    private Almacen almacen;
    private RecyclerView rView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_layout);
        almacen = (Almacen) getApplication();
        Utils.setToolbar(this, getString(R.string.agenda));

        rView = findViewById(R.id.rview);
        rView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        Utils.getData(this, getString(R.string.getagendaurl), new Utils.DataListener() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                // A fresh list is built on each response. Since every getter throws on a missing
                // or mistyped key, one bad item stops the parse before the list is stored or any
                // adapter is set.
                ArrayList<Agenda> datos = new ArrayList<>();
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Agenda agenda = new Agenda();
                    agenda.setId(object.getInt("id"));
                    agenda.setTitle(object.getString("title"));
                    agenda.setDescription(object.getString("description"));
                    // Start and end are kept as the server's strings; no date parsing happens
                    // here.
                    agenda.setStartDate(object.getString("start"));
                    agenda.setEndDate(object.getString("end"));
                    // The rating is also stored as a string, not a number.
                    agenda.setRating(object.getString("rating"));
                    agenda.setLocationId(object.getInt("locationId"));
                    agenda.setLocationName(object.getString("locationName"));
                    agenda.setQuestions(object.getBoolean("questions"));
                    agenda.setShowButton(object.getBoolean("showButton"));
                    agenda.setShowStars(object.getBoolean("showStars"));
                    // The speaker id is read as a string, unlike the location id, which is read as
                    // an int.
                    agenda.setSpeakersId(object.getString("speakerId"));
                    agenda.setSpeakersName(object.getString("speakerName"));
                    agenda.setSpeakersCompany(object.getString("speakerCompany"));
                    agenda.setSpeakersImage(object.getString("speakerImage"));
                    datos.add(agenda);
                }
                // The list is kept in Almacen as well as passed to the adapter.
                almacen.setDatosAgenda(datos);
                rView.setAdapter(new AgendaAdapter(datos, almacen, AgendaDetailActivity.this));
            }
        });
    }
}
