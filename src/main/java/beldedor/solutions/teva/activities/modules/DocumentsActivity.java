/*
 * Fetches the current event's document list from the server and shows it in a vertical
 * RecyclerView, or swaps in an empty-state layout when the list has no items. onCreate shows the
 * progress dialog and starts getDocuments, whose OkHttp callback runs off the main thread. On
 * success the callback parses the body into the shared documentos list with getDocumentsFromJSON
 * and then either builds the adapter in generateLayout or replaces the content view. Failures and
 * error responses dismiss the dialog and show an alert, with a separate login alert when the
 * session has expired.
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
import beldedor.solutions.teva.adapters.DocumentsAdapter;
import beldedor.solutions.teva.model.Document;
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
 * Lists the current event's documents. A progress dialog stays up until either the list or the
 * empty-state layout is ready, or the request fails.
 */
public class DocumentsActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private LinearLayoutManager lManager;
    private RecyclerView rView;
    private Almacen almacen;
    /**
     * Rebuilt from scratch by getDocumentsFromJSON on each successful response, then read by the
     * size check and handed to the adapter.
     */
    private ArrayList<Document> documentos;
    /**
     * Created in ShowDialog and dismissed by whichever response path finishes the request.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_layout);
        // The dialog is shown before the request starts so that it covers the whole fetch. Every
        // outcome dismisses it.
        ShowDialog();
        rView = (RecyclerView) findViewById(R.id.rView);
        // The RecyclerView's own size does not depend on its contents, so adapter changes skip
        // re-measuring it.
        rView.setHasFixedSize(true);

        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        // The application object holds shared state read here: the toolbar colour, base URL,
        // session token and current event.
        almacen = (Almacen) getApplication();

        // The request runs on an OkHttp thread, and every view change it makes is posted with
        // runOnUiThread. Those posts run only after onCreate returns, so the toolbar below is
        // already configured when the list or empty layout is applied.
        getDocuments();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // parseColor throws IllegalArgumentException when the stored colour is not a colour string
        // it recognises, such as "#RRGGBB".
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView texto = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView flecha = (ImageView) toolbar.findViewById(R.id.flecha);
        // The back arrow in the custom toolbar closes the screen, the same as up navigation.
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        texto.setText(getString(R.string.documents));
        setSupportActionBar(toolbar);
        // The built-in title is hidden so only the custom toolbar_title text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    private void ShowDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getDocuments()
    {
        OkHttpClient client = new OkHttpClient();
        // The endpoint is the stored base URL plus the path from the string resources.
        // HttpUrl.parse returns null for text that is not a valid http or https URL, so such input
        // fails here with a NullPointerException.
        HttpUrl conexionURL = HttpUrl.parse(almacen.getBaseUrl()+ getString(R.string.getdocumentsurl)).newBuilder().build();
        // The event id and session token travel as headers alongside device details. None of them
        // are sent as query parameters.
        Request peticion = new Request.Builder().addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url((conexionURL.toString())).build();

        // enqueue returns at once, and both callbacks run on OkHttp's background thread.
        client.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), DocumentsActivity.this, DocumentsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true only for status codes 200 to 299.
                if(response.isSuccessful())
                {
                    // The body can be read only once. Its text is kept here and passed to the
                    // parser.
                    String document = response.body().string();
                    // A parse error leaves documentos holding the items read before it. If the
                    // first item fails, the list is empty and the empty-state layout is shown.
                    getDocumentsFromJSON(document);
                    if(documentos.size()>0)
                    {
                        generateLayout();
                    }else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the whole content view discards the first layout's
                                // toolbar. That is why the new toolbar is looked up and configured
                                // again, and why rView no longer points at a visible view.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView texto = (TextView) toolbar.findViewById(R.id.toolbar_title);
                                texto.setText(getString(R.string.documents));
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

                                // Dismissal is guarded so a dialog that is not showing is left
                                // alone.
                                if(dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }

                            }
                        });
                    }
                }else
                {
                    dialog.dismiss();
                    // The error body is read only to tell a session expiry apart from other
                    // failures.
                    String respuesta = response.body().string();
                    // Session expiry is recognised by the body containing the localized
                    // sessionexpired string, not by a status code.
                    if(respuesta.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(DocumentsActivity.this, DocumentsActivity.this);
                            }
                        });
                    }else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), DocumentsActivity.this, DocumentsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the adapter on the calling OkHttp thread and posts only setAdapter to the UI thread.
     * The dialog is then dismissed right away, without waiting for the posted call to run.
     */
    private void generateLayout()
    {
        final DocumentsAdapter adapter = new DocumentsAdapter(documentos, this, almacen, this);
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
     * Expects {"data":[...]} where each item has title, path, extension, description and name.
     * getString throws when a key is missing, which ends the loop and keeps the items already
     * added. For example, if the third item lacks "title", two documents are shown.
     */
    private void getDocumentsFromJSON(String documento)
    {
        documentos = new ArrayList<>();
        try
        {
            JSONObject objeto = new JSONObject(documento);
            JSONArray arrayData = objeto.getJSONArray("data");

            for(int i=0; i<arrayData.length(); i++)
            {
                Document documento1= new Document();
                JSONObject objetoDocumento = arrayData.getJSONObject(i);

                documento1.setTitle(objetoDocumento.getString("title"));
                // The server's "path" field becomes the document's file value.
                documento1.setFile(objetoDocumento.getString("path"));
                documento1.setExtension(objetoDocumento.getString("extension"));
                documento1.setDesc(objetoDocumento.getString("description"));
                documento1.setName(objetoDocumento.getString("name"));
                documentos.add(documento1);
            }
        } catch (JSONException e)
        {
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
