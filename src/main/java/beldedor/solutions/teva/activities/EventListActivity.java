/*
 * Shows the events held in the Almacen application object as a vertical list of images. When an
 * event is tapped, its colours, id, token and model are copied into Almacen, and the app logs in
 * again with the username and password saved in the "prefs" preferences. The login is a multipart
 * POST to Almacen's base URL plus the loginurl string, sent asynchronously through OkHttp. Its
 * callback stores the returned token and opens EventActivity with the event id, or returns to
 * MainActivity when the reply contains "no autorizado" or no user is saved. With exactly one event
 * and a connection, onCreate skips the list and opens EventActivity directly.
 */
package beldedor.solutions.teva.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.NewEventModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends AppCompatActivity {

    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private MyRecyclerViewAdapter rvAdapter;
    /**
     * The list as Almacen returns it when the activity is created; it is passed to the adapter,
     * which reads it by position.
     */
    private ArrayList<NewEventModel> eventos;
    /**
     * Progress dialog created by ShowDialog; it is kept in a field so the HTTP callbacks can
     * dismiss it.
     */
    private Dialog dialog;
    private Almacen almacen;
    private SharedPreferences prefs;
    /**
     * OneSignal user id of this device, sent as playerId in the login form; DoLogin sends an empty
     * string when it is null.
     */
    private String playerId = "";

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        setContentView(R.layout.event_list_layout);

        setTitle(getString(R.string.selectevent));

        // Read once here so DoLogin, which runs later from a tap, can include it in the request.
        playerId = OneSignal.getDeviceState().getUserId();

        //Recycler view elements
        rView = (RecyclerView) findViewById(R.id.recyclerview);
        // Item changes never resize the RecyclerView itself, which lets it skip re-measuring when
        // the adapter changes.
        rView.setHasFixedSize(true);
        almacen = (Almacen)getApplication();
        eventos = almacen.getNewEventsList();
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);
        rvAdapter = new MyRecyclerViewAdapter(eventos);
        rView.setAdapter(rvAdapter);

        // With one event there is nothing to choose, so the list is bypassed. Only the id travels
        // in the Intent; unlike the tap path, this path does not set Almacen's colours or token
        // and makes no login request. finish() does not return, so the toolbar setup below still
        // runs.
        if(eventos.size() == 1){
            if(Utils.isInternetAvailable(this)) {

                int idEvento = eventos.get(0).getId();
                Intent intent = new Intent(this, EventActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idEvento", idEvento);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }else Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
        }

        //ACTION BAR
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        TextView toolbarTitle = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.selectevent));
        setSupportActionBar(myToolbar);
        // The custom TextView inside the toolbar shows the title, so the default title is hidden
        // to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.backcolor)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The exit item opens MainActivity without finishing this activity, which therefore stays
        // on the back stack.
        if (id == R.id.action_exit) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each NewEventModel to a row that shows only its picture; tapping a row starts the
     * login flow for that event.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.EventosViewHolder> {

        private ArrayList<NewEventModel> eventos;

        public MyRecyclerViewAdapter(ArrayList<NewEventModel> eventos) {
            this.eventos = eventos;
        }

        @Override
        public MyRecyclerViewAdapter.EventosViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_recyclerview_item, parent, false);

            return new EventosViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyRecyclerViewAdapter.EventosViewHolder holder, int position) {
            NewEventModel evento = eventos.get(position);
            holder.bindEvento(evento);
        }

        @Override
        public int getItemCount() {
            return this.eventos.size();
        }

        public class EventosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imagen;
            private NewEventModel evento;

            private EventosViewHolder(View itemView) {
                super(itemView);

                imagen = (ImageView) itemView.findViewById(R.id.imagen);
                itemView.setOnClickListener(this);
            }

            private void bindEvento(NewEventModel evento) {

                this.evento = evento;
                // The picture string is parsed as a URI and loaded asynchronously by Picasso into
                // the row's ImageView.
                Uri uri = Uri.parse(evento.getPicture());
                Picasso.get().load(uri).into(imagen);
            }

            @Override
            public void onClick(View view) {
                // Almacen is filled before DoLogin because DoLogin and its callback read the
                // selected event back through getIndexEvent.
                if(Utils.isInternetAvailable(EventListActivity.this)) {

                    int idEvento = evento.getId();

                    almacen.setBgColor(evento.getBgColor());
                    almacen.setColor(evento.getColor());
                    almacen.setIdEvento(idEvento);
                    almacen.setToken(evento.getToken());
                    almacen.setEvento(evento);

                    // Linear search for the tapped event's position in Almacen's list. If the id
                    // appears more than once, the last match wins; if nothing matches, the index
                    // stays -1.
                    int index = -1;
                    for(int i = 0; i<almacen.getNewEventsList().size(); i++){
                        if(almacen.getNewEventsList().get(i).getId() == idEvento) index = i;
                    }
                    almacen.setIndexEvent(index);

                    // Tints the back and forward arrow drawables with the event's background
                    // colour. Color.parseColor throws IllegalArgumentException if the stored
                    // string is not a colour it recognises.
                    getDrawable(R.drawable.atras).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);
                    getDrawable(R.drawable.adelante).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);

                    DoLogin();
                }else Utils.ShowAlertDialogClose(getString(R.string.nointernet), EventListActivity.this, EventListActivity.this);
            }
        }
    }

    /**
     * Shows the progress layout in a dialog and stores it in the dialog field, so whichever
     * callback ends the request can dismiss it.
     */
    private void ShowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Logs in again with the saved credentials for the event at Almacen's stored index. An empty
     * saved username sends the user to MainActivity instead of making a request.
     */
    private void DoLogin(){
        Log.i("Rolando", "DoLogin EventListActivity");

        SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);

        String user = pref.getString("username", "");
        String pass = pref.getString("pass", "");

        // The events field carries a single id, converted to a string and then wrapped as a JSON
        // array by toJson.
        String[] params = {String.valueOf(almacen.getNewEventsList().get(almacen.getIndexEvent()).getId())};

        if(!user.equals("")) {

            Log.i("Rolando", "Recordados");

            ShowDialog();

            OkHttpClient okHttpClient = new OkHttpClient();

            // HttpUrl.parse returns null for an address it cannot parse, and newBuilder() then
            // throws a NullPointerException.
            String url = HttpUrl.parse(almacen.getBaseUrl()+getString(R.string.loginurl)).newBuilder().build().toString();

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", user)
                    .addFormDataPart("pass", pass)
                    .addFormDataPart("events", toJson(params))
                    .addFormDataPart("playerId", playerId == null ? "" : playerId)
                    .addFormDataPart("operatingsystem", "Android")
                    .addFormDataPart("lang", getLang())
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // enqueue runs the call on an OkHttp worker thread, so the callbacks below run off the
            // main thread and use runOnUiThread for Toasts and dialogs.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Reached when no response arrives at all: the dialog is closed, a Toast
                    // reports the error, and the user stays on the list.
                    if (dialog != null) {
                        if(dialog.isShowing()) dialog.dismiss();
                    }
                    EventListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EventListActivity.this, getString(R.string.httperror), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("Rolando", "Código: "+response.code());
                    // Any non-2xx status closes the response and shows the request-error dialog
                    // through Utils; the user is not moved anywhere.
                    if (!response.isSuccessful()) {
                        response.close();
                        if (dialog != null) {
                            if(dialog.isShowing()) dialog.dismiss();
                        }
                        EventListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EventListActivity.this, EventListActivity.this);
                            }
                        });
                    } else {
                        Log.i("Rolando", "DoLogin Succesful");
                        // string() reads the body and closes it, so it can be read only once. The
                        // text is kept for both the JSON parse and the later "no autorizado"
                        // check.
                        String respuesta = response.body().string();
                        String token = "";

                        // If the reply is not JSON or has no token field, the exception is printed
                        // and Almacen keeps its previous token.
                        try {
                            JSONObject jo = new JSONObject(respuesta);
                            token = jo.getString("token");
                            almacen.setToken(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The response and token are credentials, so only their presence is logged
                        Log.i("Rolando", "Respuesta en EventListActivity recibida");
                        Log.i("Rolando", "Token almacenado: "+(almacen.getToken() != null));

                        if (dialog != null) {
                            if(dialog.isShowing()) dialog.dismiss();
                        }

                        // A rejected login is detected by this substring in the raw body rather
                        // than by the status code. The saved credentials are then reported as bad
                        // and the user is sent to MainActivity.
                        if (respuesta.contains("no autorizado")) {
                            EventListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EventListActivity.this, getString(R.string.badsaveduser), Toast.LENGTH_LONG).show();
                                }
                            });
                            startActivity(new Intent(EventListActivity.this, MainActivity.class));
                            finish();
                        } else {
                            if(almacen == null) almacen = (Almacen)EventListActivity.this.getApplication();

                            Log.i("Rolando", "Cantidad en almacen.getNewEventsList: "+almacen.getNewEventsList().size());
                            Intent intent = new Intent(EventListActivity.this, EventActivity.class);
                            // Colours are re-read from the list at the index that onClick stored.
                            // The id goes to EventActivity as the idEvento extra, the same key the
                            // single-event path in onCreate uses.
                            almacen.setColor(almacen.getNewEventsList().get(almacen.getIndexEvent()).getColor());
                            almacen.setBgColor(almacen.getNewEventsList().get(almacen.getIndexEvent()).getBgColor());
                            Bundle bundle = new Bundle();
                            bundle.putInt("idEvento", almacen.getNewEventsList().get(almacen.getIndexEvent()).getId());
                            intent.putExtras(bundle);
                            EventListActivity.this.startActivity(intent);
                            finish();
                        }
                    }
                }
            });

        }else{
            startActivity(new Intent(EventListActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Wraps the strings as a JSON array, for example {"12"} becomes ["12"].
     */
    private String toJson(String[] params) {
        return new JSONArray(Arrays.asList(params)).toString();
    }

    private String encodeString(String input_text) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] textBytes = input_text.getBytes();
        byte[] sha512_bytes = md.digest(textBytes);
        StringBuilder sha512_buffer = new StringBuilder();
        for (int i=0; i<sha512_bytes.length; i++) {
            sha512_buffer.append(Integer.toString((sha512_bytes[i] & 0xFF) + 0x100, 16).substring(1));
        }

        return sha512_buffer.toString();
    }

    /**
     * A language saved under "lang" in prefs takes precedence; otherwise the device locale's
     * language code is used, for example "es" on a Spanish device with nothing saved. prefs is
     * created on first use.
     */
    private String getLang(){
        String lang =  getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if(prefs == null){
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        }
        return prefs.getString("lang", lang);
    }
}
