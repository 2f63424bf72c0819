/*
 * Fetches the current event's polls and lists each one with its rating and comment, or shows an
 * empty-state layout when none come back. onCreate shows the progress dialog, sets up the
 * RecyclerView and toolbar, and only then starts getEncuestas. The OkHttp callback fills
 * arrayEncuestas through getPollsFromJSON and then either builds the adapter in generateLayout or
 * replaces the content view. Error responses show a login alert when the body reports an expired
 * session, and a request-error alert otherwise.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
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
import beldedor.solutions.teva.adapters.EncuestasAdapter;
import beldedor.solutions.teva.model.PollModel;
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

/**
 * Lists the current event's polls with their rating and comment. It follows the same fetch and
 * empty-state flow as the documents screen.
 */
public class EncuestasActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private Almacen almacen;
    /**
     * The progress dialog created in ShowDialog, dismissed once the list or the empty layout is in
     * place.
     */
    private Dialog dialog;
    /**
     * Rebuilt on each successful response by getPollsFromJSON. It is read by the size check and
     * passed to the adapter.
     */
    private ArrayList<PollModel> arrayEncuestas;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polls_layout);
        ShowDialog();
        rView = (RecyclerView) findViewById(R.id.rview);
        // The list's own size is independent of its items, so adapter updates do not trigger a
        // re-measure of the RecyclerView.
        rView.setHasFixedSize(true);

        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        // The application object supplies shared state: toolbar colour, base URL, session token
        // and the current event.
        almacen = (Almacen) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // parseColor throws IllegalArgumentException if the stored colour is not a colour string
        // it recognises.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.polls));
        ImageView flecha = (ImageView) toolbar.findViewById(R.id.flecha);
        // The back arrow finishes the activity, just like up navigation.
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        // Hides the default title so only the custom toolbar_title shows "polls".
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
        // The request starts after the toolbar is set up. Its results reach the views through
        // runOnUiThread posts, which run after onCreate returns.
        getEncuestas();
    }

    private void ShowDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getEncuestas()
    {
        OkHttpClient cliente = new OkHttpClient();
        // The URL is the stored base URL joined with the poll endpoint path. HttpUrl.parse returns
        // null for an invalid URL, and the newBuilder call then fails with a NullPointerException.
        HttpUrl conexionURL = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.encuestasgeturl)).newBuilder().build();
        // The event id and session token go in headers, along with the operating system, device
        // model and Android version.
        Request peticion = new Request.Builder()
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url((conexionURL.toString())).build();
        // Both callbacks run on OkHttp's background thread, so each UI change is posted with
        // runOnUiThread.
        cliente.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network or connection failure lands here, and the request-error alert is shown
                // on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EncuestasActivity.this, EncuestasActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx statuses are treated as success.
                if(response.isSuccessful())
                {
                    // The body is consumed by string(), so it is read once and kept in a variable.
                    String encuestas = response.body().string();
                    // When parsing stops on a JSONException, arrayEncuestas still holds the polls
                    // read before the error. It may be empty, which leads to the empty layout.
                    getPollsFromJSON(encuestas);
                    if(arrayEncuestas.size()>0)
                    {
                        generateLayout();
                    }else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The emptytravels layout replaces everything, including the
                                // toolbar. The new toolbar is therefore found and styled again,
                                // and rView no longer refers to a view on screen.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView texto = (TextView) toolbar.findViewById(R.id.toolbar_title);
                                texto.setText(getString(R.string.polls));
                                ImageView flecha = (ImageView) toolbar.findViewById(R.id.flecha);
                                flecha.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();

                                // Guarded so a dialog that is not showing is not dismissed again.
                                if(dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }

                            }
                        });
                    }
                }else
                {
                    // The error body is read to decide between the session-expired alert and the
                    // general error alert.
                    String respuesta = response.body().string();
                    // Matching is by substring of the localized sessionexpired resource, so the
                    // server text must contain it exactly.
                    if(respuesta.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(EncuestasActivity.this, EncuestasActivity.this);
                            }
                        });
                    }else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EncuestasActivity.this, EncuestasActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The adapter is constructed on the OkHttp thread and only setAdapter is posted to the UI
     * thread. The dialog is dismissed right after posting, without waiting for the post to run.
     */
    private void generateLayout()
    {
        final EncuestasAdapter adapter = new EncuestasAdapter(arrayEncuestas, this, almacen, this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });

        if(dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * Expects {"data":[...]} with uid, rid, eid, title, description, rating and comments on each
     * poll. A missing or non-numeric field throws and ends the loop, keeping the polls already
     * added.
     */
    private void getPollsFromJSON(String encuestas)
    {
        arrayEncuestas = new ArrayList<>();
        try
        {
            JSONObject objeto = new JSONObject(encuestas);
            JSONArray jsonArray = objeto.getJSONArray("data");
            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PollModel encuesta = new PollModel();
                // getInt also accepts numeric strings, so "uid":"12" and "uid":12 both give 12.
                encuesta.setuId(jsonObject.getInt("uid"));
                encuesta.setrId(jsonObject.getInt("rid"));
                encuesta.seteId(jsonObject.getInt("eid"));
                encuesta.setTitle(jsonObject.getString("title"));
                encuesta.setDesc(jsonObject.getString("description"));
                // A JSON null reads through getString as the text "null", so it maps to a rating
                // of 0. For example, "rating":null gives 0 and "rating":4 gives 4.
                if(jsonObject.getString("rating").toLowerCase().equals("null"))
                {
                    encuesta.setRating(0);
                }else
                {
                    encuesta.setRating(jsonObject.getInt("rating"));
                }
                // A null comments value is stored as the text "null", because getString converts
                // it rather than throwing.
                encuesta.setComentario(jsonObject.getString("comments"));
                arrayEncuestas.add(encuesta);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Ends the activity before delegating to the default up navigation.
        finish();
        return super.onSupportNavigateUp();
    }
}
