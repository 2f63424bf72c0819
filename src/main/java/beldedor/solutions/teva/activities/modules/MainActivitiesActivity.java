/*
 * Shows the current event's activities as a vertical list, fetched from the server with the
 * optional "cat" intent extra as a filter. onCreate shows a progress dialog and starts an
 * asynchronous GET. Its callback parses the response's "data" array into the activities field,
 * keeping only active entries. It then either opens a single activity's screen directly, fills the
 * list through the adapter, or swaps in an empty-state layout. The progress dialog stays up until
 * one of those branches dismisses it; the error branches show an alert without dismissing it here.
 * cat is read in onCreate, rewritten during parsing and read again when routing.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.MainActivitiesAdapter;
import beldedor.solutions.teva.model.ActivityModel;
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

public class MainActivitiesActivity extends AppCompatActivity {

    private LinearLayoutManager lManager;
    private RecyclerView rView;
    private Almacen almacen;
    /**
     * Replaced by a new list on every parse and null until the first successful response; it is
     * filled and read on the network callback thread.
     */
    private ArrayList<ActivityModel> activities;
    /**
     * Created in ShowDialog before the request starts; every branch that dismisses it checks
     * isShowing first.
     */
    private Dialog dialog;
    private String cat;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_main_layout);

        // Shown before the request is queued so the dialog is already up while the response is
        // pending.
        ShowDialog();

        cat = getIntent().getStringExtra("cat");
        // Normalises a missing extra to empty, so the equalsIgnoreCase check in getCategories
        // never runs on null; empty means the request carries no category header.
        if( cat == null){
            cat = "";
        }

        //Obtenemos la aplicación como Almacen mediante un cast
        almacen = (Almacen) getApplication();
        rView = (RecyclerView) findViewById(R.id.rview);
        rView.setHasFixedSize(true);

        //Definimos el LayoutManager que organizará la información
        //y cambiará el orden y el scroll.
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        ImageView flecha = (ImageView) findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs last because the response path sets an adapter on rView, which must already have
        // its layout manager.
        getCategories();
    }

    private void ShowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);

    /*create the dialog and start it*/
        dialog = builder.create();
        dialog.show();
    }

    private void getCategories(){

        //Creamos un nuevo cliente
        OkHttpClient client = new OkHttpClient();

        // The endpoint path comes from a string resource appended to the base URL held by Almacen.
        String url = almacen.getBaseUrl() + getString(R.string.getactivitiescategoriesurl);

        //Hacemos la petición añadiendo todas las cabeceras
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        url = urlBuilder.build().toString();

        Request request;

        // With a category, the request also sends the filter and the device headers; without one,
        // only the token and event id go out.
        if(!cat.equalsIgnoreCase("")){
            request = new Request.Builder()
                    .addHeader("token", almacen.getToken())
                    .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                    .addHeader("cat", cat)
                    .addHeader("operatingsystem", "Android")
                    .addHeader("mobilemodel", Utils.getDeviceName())
                    .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                    .url(url)
                    .build();
        }else{
            request = new Request.Builder()
                    .addHeader("token", almacen.getToken())
                    .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                    .url(url)
                    .build();
        }

        //Ejecutamos la petición y ponemos un callback
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MainActivitiesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MainActivitiesActivity.this, MainActivitiesActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if(response.isSuccessful()) {

                    // The body can be consumed only once, so it is read into a string before
                    // parsing.
                    final String myResponse = response.body().string();

                    getActivitiesFromJSON(myResponse);

                    // generateLayout is called on this callback thread; it posts only the adapter
                    // assignment to the UI thread.
                    if(activities.size() > 0){
                        generateLayout();
                    }else{
                        MainActivitiesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the whole content view drops rView and the arrow wired
                                // in onCreate, so the toolbar, title and back arrow are looked up
                                // and wired again on the new layout.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
                                // The stored colour must be a string Color.parseColor accepts,
                                // such as "#1A2B3C"; any other value throws
                                // IllegalArgumentException here.
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
                                toolbarTitle.setText(getString(R.string.activities));
                                ImageView flecha = (ImageView) toolbar.findViewById(R.id.flecha);
                                flecha.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                // The toolbar becomes the action bar but its built-in title is
                                // hidden; the custom title TextView shows the text instead.
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();

                                if(dialog.isShowing()) dialog.dismiss();
                            }
                        });
                    }

                } else {

                    String myResponse = response.body().string();
                    // The session-expired case is detected by substring match of the resource text
                    // inside the error body; any other non-2xx body falls through to the generic
                    // error alert.
                    if (myResponse.contains(getString(R.string.sessionexpired))){
                        MainActivitiesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(MainActivitiesActivity.this, MainActivitiesActivity.this);
                            }
                        });
                    } else{
                        MainActivitiesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MainActivitiesActivity.this, MainActivitiesActivity.this);
                            }
                        });
                    }
                }
            }


        });
    }

    private void generateLayout(){

        MainActivitiesAdapter adaptador;

        // With exactly one active entry of a known type the list is skipped. The matching screen
        // opens with that entry's cid and this one finishes, so Back does not return to a one-item
        // list. Areality and Treasure Quest both open ARActivity; any other type is listed.
        if(activities.size() == 1 && cat.matches("(?i)Gincana|Questions|Areality|Treasure Quest")){
            if(cat.equalsIgnoreCase("Gincana")) {
                if (dialog.isShowing()) dialog.dismiss();
                Intent intent = new Intent(this, ActivitiesAgendaActivity.class);
                intent.putExtra("cid", activities.get(0).getcId());
                startActivity(intent);
                finish();
            }
            else if(cat.equalsIgnoreCase("Questions")){
                // Role 1 gets the statistics screen for the question activity instead of answering
                // it; the same role test is passed to the adapter below.
                if(almacen.getCurrentUser().getRole() != 1){
                    if (dialog.isShowing()) dialog.dismiss();
                    Intent intent = new Intent(this, ActivitiesQuestionsActivity.class);
                    intent.putExtra("cid", activities.get(0).getcId());
                    startActivity(intent);
                    finish();
                }else{
                    if (dialog.isShowing()) dialog.dismiss();
                    Intent intent = new Intent(this, StatisticsActivity.class);
                    intent.putExtra("cid", activities.get(0).getcId());
                    startActivity(intent);
                    finish();
                }
            }
            else if(cat.equalsIgnoreCase("Areality")) {
                if (dialog.isShowing()) dialog.dismiss();
                Intent intent = new Intent(this, ARActivity.class);
                intent.putExtra("cid", activities.get(0).getcId());
                startActivity(intent);
                finish();
            }
            else if(cat.equalsIgnoreCase("Treasure Quest")){
                if (dialog.isShowing()) dialog.dismiss();
                Intent intent = new Intent(this, ARActivity.class);
                intent.putExtra("cid", activities.get(0).getcId());
                startActivity(intent);
                finish();
            }
        }else {
            // The boolean flag tells the adapter whether the current user has role 1.
            adaptador = new MainActivitiesAdapter(activities, this, this, (almacen.getCurrentUser().getRole() == 1), almacen);

            // Setting an adapter touches views, so it is posted to the UI thread while the dialog
            // is dismissed directly from this thread.
            MainActivitiesActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    rView.setAdapter(adaptador);
                }
            });

            if(dialog.isShowing()) dialog.dismiss();
        }
    }

    private void getActivitiesFromJSON(String myResponse){

        // A fresh list on each call means a repeated request replaces the entries rather than
        // appending to them.
        activities = new ArrayList<>();
        JSONArray jArray = null;
        try {
            JSONObject jObject = new JSONObject(myResponse);
            jArray = jObject.getJSONArray("data");
            // A JSONException on any entry ends the loop, and entries already added stay. For
            // example, a missing "cid" in the third entry leaves only the first two in the list.
            for(int i=0; i<jArray.length(); i++){
                ActivityModel activity = new ActivityModel();
                activity.setActive(jArray.getJSONObject(i).getBoolean("active"));
                activity.setImage(jArray.getJSONObject(i).getString("image"));
                activity.setName(jArray.getJSONObject(i).getString("name"));
                activity.setType(jArray.getJSONObject(i).getString("type"));
                activity.setcId(jArray.getJSONObject(i).getString("cid"));
                // Overwrites cat with each active entry's type, so after the loop it holds the
                // type of the last active entry. The single-result routing in generateLayout
                // compares against this value, not the extra the screen was opened with.
                if(activity.isActive()){
                    cat = activity.getType();
                    activities.add(activity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes this screen before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }
}
