/*
 * Shows a list of teams and their scores fetched from the server. onCreate sets up the back arrow
 * and a vertical RecyclerView, then getTeams issues an asynchronous GET to the trophyget path.
 * That request carries the token and event id from Almacen plus device details as headers. A 2xx
 * reply body goes to parseJson, which fills listaEquipos and posts a new TeamAdapter to the
 * RecyclerView on the UI thread.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.TeamAdapter;
import beldedor.solutions.teva.model.ScoreModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrophyActivity extends AppCompatActivity {

    private LinearLayoutManager lManager;
    private Almacen almacen;

    /**
     * Created by parseJson on the first reply and cleared on later ones, so it holds only the
     * latest reply's teams.
     */
    private ArrayList<ScoreModel> listaEquipos;

    private RecyclerView rView;
    private ImageView flecha;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trophy_layout);

        rView = (RecyclerView)findViewById(R.id.rview);
        almacen = (Almacen) getApplication();

        flecha = (ImageView)findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);
        // setHasFixedSize tells RecyclerView that item changes do not alter its own size, letting
        // it skip extra layout passes.
        rView.setHasFixedSize(true);

        getTeams();
    }

    private void getTeams(){
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.trophyget)).newBuilder();
        String url = urlBuilder.build().toString();

        // This GET has no body, so device details that other requests send as form fields go in
        // headers here.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; no adapter is set and the list stays blank.
                Log.i("Debug", "onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    Log.i("Debug", "Succesful");
                    // ResponseBody.string() reads the whole body and closes it, so this branch
                    // needs no explicit close.
                    String myResponse = response.body().string();
                    Log.i("Debug", myResponse);
                    // Parsing runs on this worker thread; only the adapter swap is posted to the
                    // UI thread.
                    parseJson(myResponse);
                }else{
                    response.close();
                    Log.i("Debug", "Not succesful");
                }
            }
        });

    }

    private void parseJson(String myResponse){
        if(listaEquipos==null){
            listaEquipos = new ArrayList<>();
        }else{
            listaEquipos.clear();
        }

        JSONArray array = null;

        try {

            // Expects an object with a data array whose items hold a string team and an int Score,
            // with the key case as written; a missing key or wrong type throws JSONException.
            JSONObject obj = new JSONObject(myResponse);
            array = obj.getJSONArray("data");

            for(int i=0; i<array.length(); i++){
                JSONObject item = array.getJSONObject(i);
                ScoreModel mod = new ScoreModel();
                mod.setTeam(item.getString("team"));
                mod.setScore(item.getInt("Score"));
                listaEquipos.add(mod);
            }

        } catch (JSONException e) {
            // A parse error ends the loop but not the method, so the teams read before the bad
            // item are kept and still shown. For example, a failure on the third item leaves two
            // rows.
            e.printStackTrace();
        }

        // Declared final so the Runnable can capture it; the adapter wraps the same list object
        // that parseJson clears on the next call.
        final TeamAdapter adapter = new TeamAdapter(listaEquipos);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });

    }


}
