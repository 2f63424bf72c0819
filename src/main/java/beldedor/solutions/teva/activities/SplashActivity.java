/*
 * Collects an email on the first screen, checks its format, saves it in shared preferences and
 * then runs a chain of asynchronous HTTP calls whose results go into the Almacen application
 * object before the next activity opens. A button click calls StoreMail and then GetEvents, which
 * posts the email and device details. A successful body goes to GenerateJSON, which builds
 * NewEventModel and Register lists and then calls GetEventsTokens. GetEventsTokens sends the
 * collected event ids in a header, saves the returned register data and opens MainActivity, or
 * shows an alert when no events were found. DoLogin is a separate login chain: it posts
 * credentials with a SHA-512 hex of the password, stores the tokens through parseJson, then uses
 * that token to fetch events, which it filters against R.array.events to pick EventActivity,
 * EventListActivity or MainActivity.
 */
package beldedor.solutions.teva.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.NewEventModel;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields carry one step's result to the next: listaEventos from GenerateJSON to
 * GetEventsTokens, and token from parseJson to the second request in DoLogin. Many of them are
 * written inside OkHttp callbacks, which run on background threads rather than the UI thread.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Language code from the "lang" preference, or the device locale when none is saved. It is
     * also sent as the "lang" form field in DoLogin.
     */
    private String lang;
    private SharedPreferences prefs;
    private boolean recordado = false;
    private TextInputEditText email;
    private TextWatcher textWatcher;
    private Button button;
    /**
     * The application object, cast to Almacen, which holds data that later activities read.
     */
    private Almacen almacen;
    private ArrayList<Evento> arrayEventos;
    /**
     * OneSignal user id read once in onCreate. It can be null, and DoLogin sends an empty string
     * in that case.
     */
    private String playerId;
    /**
     * Event ids from R.array.events. In DoLogin, a single entry "1" means every active event is
     * accepted.
     */
    private String[] eventos;
    private String deviceModel;
    private int androidVersion;
    private String uid;
    /**
     * Session token set by parseJson and sent as the "token" header of the event request in
     * DoLogin.
     */
    private String token;
    private String refreshToken;
    /**
     * Progress dialog made by ShowDialog. Every callback checks it for null and for isShowing
     * before dismissing it.
     */
    private Dialog dialog;
    /**
     * Rebuilt from scratch by GenerateJSON and read by GetEventsTokens, so it must be filled
     * before that call.
     */
    private ArrayList<NewEventModel> listaEventos;
    private String mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.emailsplashlayout);

        email = findViewById(R.id.etlogin);
        button = findViewById(R.id.loginbutton);

        // The language is resolved and passed to Utils.changeLang before getString is used for the
        // title, and the choice is also recorded on the application object.
        lang = getLang();
        Utils.changeLang(lang, this);
        ((Almacen) getApplication()).setChosenLang(lang);

        setTitle(getString(R.string.welcome));

        /*
         * Obtencion de la aplicacion para poder almacenar informacion
         */
        almacen = (Almacen) getApplication();

        /*
         * Obtencion del playerid de OneSignal
         */
        playerId = OneSignal.getDeviceState().getUserId();

        /*
         * Guardar la URL base del servidor
         */
        almacen.setBaseUrl(getString(R.string.baseurl));

        // getEmail returns "" rather than null when nothing is saved. The TextWatcher is attached
        // only at the end of onCreate, so this setText does not trigger validation, which is why
        // the button is enabled here by hand.
        if (getEmail() != null && !(getEmail().equalsIgnoreCase(""))) {
            email.setText(getEmail());
            button.setEnabled(true);
            button.setAlpha(1.0f);
        }

        /*
         * Obtener el modelo de movil
         */
        deviceModel = getDeviceName();

        /*
         * Obtener version de S.O.
         */
        androidVersion = Build.VERSION.SDK_INT;

        /*
         * Obtengo el array de ids de los eventos
         */
        eventos = getResources().getStringArray(R.array.events);

        /*
         * Desactivar la comprobacion de URIs de fichero expuestas en API 24 o superior
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The StrictMode method is looked up by name at runtime. Any failure, such as the
            // method not being found, is printed and startup continues.
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The email is saved first so the next launch can pre-fill the field. GetEvents reads the
        // field itself and does not depend on the saved value.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreMail();
                GetEvents();
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ValidateLogin(email.getText().toString())) {
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                } else {
                    // Checking isEnabled first means the button is only dimmed to 0.2 alpha when
                    // it changes from enabled to disabled.
                    if (button.isEnabled()) {
                        button.setEnabled(false);
                        button.setAlpha(0.2f);
                    }
                }
            }
        };

        email.addTextChangedListener(textWatcher);
    }

    private void StoreMail() {
        // Writes to the same "prefs" file and "email" key that getEmail reads. apply() saves in
        // the background without blocking the click.
        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", email.getText().toString());
        editor.apply();
    }

    private boolean ValidateLogin(String email1) {
        // The empty check comes first, so null or "" returns false without running the pattern.
        return !TextUtils.isEmpty(email1) && Patterns.EMAIL_ADDRESS.matcher(email1).matches();
    }

    private void GetEvents() {

        // The base URL and a path resource are joined. If HttpUrl.parse cannot read the result it
        // returns null, and requireNonNull then throws a NullPointerException. Rebuilding through
        // newBuilder gives the URL in canonical form.
        String url = Objects.requireNonNull(HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.checkmail))).newBuilder().build().toString();


        // A multipart form holding the typed email and device details. These come from Utils, not
        // from the deviceModel and androidVersion fields set in onCreate.
        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email.getText().toString())
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder().post(formBody)
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once. Both callbacks run later on an OkHttp background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.ShowAlertDialog(getString(R.string.httperror), SplashActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On success the whole body is read as a string and passed to GenerateJSON, which
                // continues the chain. Any other status only closes the response, and the screen
                // stays as it is.
                if (response.isSuccessful()) {
                    String resp = response.body().string();
                    Log.i("Lucas", "Respuesta recibida");
                    GenerateJSON(resp);
                } else {
                    Log.i("Lucas", "Not succesful");
                    response.close();
                }
            }
        });
    }

    private String getEmail() {
        // prefs is created by whichever of getLang, getEmail or StoreMail runs first, and the
        // others reuse it.
        if (prefs == null) {
            prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        }
        // On a first launch with no saved email this returns an empty string, not null.
        return prefs.getString("email", "");
    }

    private void GenerateJSON(String jsonString) {
        // Both lists are new on every call, so results from an earlier click are replaced, not
        // added to.
        listaEventos = new ArrayList<NewEventModel>();
        ArrayList<Register> userlist = new ArrayList<>();
        // One try covers the whole loop. A missing key or wrong type stops parsing but keeps the
        // models already added. For example, if element 1 of three lacks "logo", only element 0 is
        // kept. If "data" is missing, both lists stay empty.
        try {
            JSONObject rootobject = new JSONObject(jsonString);
            JSONArray array = rootobject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                NewEventModel model = new NewEventModel();
                JSONObject object = array.getJSONObject(i);
                model.setId(object.getInt("id"));
                model.setToken(object.getString("token"));
                model.setName(object.getString("name"));
                model.setPicture(object.getString("picture"));
                model.setLogo(object.getString("logo"));
                model.setBackGround(object.getString("background"));
                model.setColor(object.getString("color"));
                model.setBgColor(object.getString("bgColor"));
                model.setRegister(object.getBoolean("register"));
                model.setInvitation(object.getBoolean("invitation"));
                model.setLoginEnabled(object.getBoolean("isloginenable"));
                model.setVideoPared(object.getString("videopared"));
                model.setUrl(object.getString("url"));
                // Each model is also copied into a smaller Register record for the application's
                // register data.
                Register us = new Register();
                us.setId(model.getId());
                us.setName(model.getName());
                us.setPictureRoute(model.getPicture());
                us.setRegister(model.isRegister());
                us.setToken(model.getToken());
                userlist.add(us);


                listaEventos.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The lists are stored even when empty or partial. GetEventsTokens then runs on this same
        // background thread.
        almacen.setNewEventsList(listaEventos);
        almacen.setRegisterData(userlist);
        GetEventsTokens();
    }

    /**
     * If the model already starts with the manufacturer name, ignoring case, only the model is
     * used. For example, "motorola" with "motorola one" gives "Motorola one", while "samsung" with
     * "SM-G991B" gives "Samsung SM-G991B".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is changed. Null or empty input gives "", and a string that already
     * starts with a capital is returned unchanged.
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    private String getLang() {
        // The device locale's language is the default, used only when no "lang" preference has
        // been saved.
        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if (prefs == null) {
            prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        }
        return prefs.getString("lang", lang);
    }

    /**
     * Same partial-parse rule as GenerateJSON: a bad element ends the loop, and the events before
     * it are returned.
     */
    private ArrayList<Evento> getEventosFromJson(JSONObject rootJson) {
        ArrayList<Evento> eventos = new ArrayList<>();
        try {
            JSONArray array = rootJson.getJSONArray("data");

            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.getJSONObject(j);
                Evento evento = new Evento();
                evento.setName(object.getString("name"));
                evento.setId(object.getInt("id"));
                evento.setAddress(object.getString("address"));
                evento.setDescripcion(object.getString("description"));
                evento.setStartDate(object.getString("start"));
                evento.setEndDate(object.getString("end"));
                evento.setStatus(object.getBoolean("status"));
                evento.setImageRoute(object.getString("image"));
                evento.setLogo(object.getString("logo"));
                evento.setColor(object.getString("color"));
                evento.setBgColor(object.getString("bgColor"));
                evento.setPrivateGallery(object.getBoolean("privateGallery"));
                evento.setPrivateWall(object.getBoolean("privateWall"));

                eventos.add(evento);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventos;
    }

    /**
     * The dialog is kept in the dialog field so the network callbacks can dismiss it later.
     */
    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void GetEventsTokens() {
        Log.i("Lucas", "GetEventsToken");
        // Builds an array with one object per event. For example, events with ids 3 and 7 give
        // [{"id":3},{"id":7}].
        JSONArray array = new JSONArray();
        for (int i = 0; i < listaEventos.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", listaEventos.get(i).getId());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When there is no connection, no request is made. The nointernet message is shown
        // instead, through ShowAlertDialogClose on the UI thread.
        if (Utils.isInternetAvailable(this)) {
            OkHttpClient client = new OkHttpClient();

            String url = Objects.requireNonNull(HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.splashurl))).newBuilder().build().toString();

            // No method is set, so this is a GET request. The event id array travels as a header
            // string, not in a body.
            Request request = new Request.Builder()
                    .addHeader("eventsArray", array.toString())
                    .addHeader("operatingsystem", "Android")
                    .addHeader("mobilemodel", Utils.getDeviceName())
                    .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("Lucas", "onFailure");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SplashActivity.this, SplashActivity.this);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("Lucas", "onResponse");
                    Log.i("Lucas", "Errorcode: " + response.code());
                    if (response.isSuccessful()) {
                        Log.i("Lucas", "Successful");
                        String resp = response.body().string();
                        Log.i("Lucas", "Respuesta recibida");
                        JSONObject rootjson;
                        try {
                            rootjson = new JSONObject(resp);
                            // SaveToApplication replaces the register list that GenerateJSON
                            // stored with the one in this response. If parsing fails, the earlier
                            // list stays.
                            SaveToApplication(rootjson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The choice uses the list GenerateJSON stored, not this response. Both
                        // paths with events open MainActivity, but only exactly one event is first
                        // set as the current event. Zero events shows the noevents alert.
                        if (almacen.getNewEventsList().size() > 0) {
                            if (almacen.getNewEventsList().size() > 1) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                almacen.setEvento(almacen.getNewEventsList().get(0));
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Utils.ShowAlertDialog(getString(R.string.noevents), SplashActivity.this);
                        }
                    } else {
                        Log.i("Lucas", "not succesful");
                        Log.i("Lucas", response.toString());
                        // The unsuccessful response is closed before the error dialog is queued on
                        // the UI thread.
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SplashActivity.this, SplashActivity.this);
                            }
                        });
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.ShowAlertDialogClose(getString(R.string.nointernet), SplashActivity.this, SplashActivity.this);
                }
            });
        }
    }

    /**
     * Returns the SHA-512 digest of the string's bytes in the default charset as lowercase hex,
     * which is 128 characters. Adding 0x100 and dropping the first digit pads each byte to two
     * digits: 0x0a becomes 0x10a, then "10a", then "0a".
     */
    private String encodeString(String str_to_convert) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] bytes = md.digest(str_to_convert.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * All three keys must be present for Almacen to be updated. If one is missing, the fields read
     * before it keep their new values and the server's "msg" text is shown instead. If that key is
     * missing too, the error is only printed.
     */
    private void parseJson(String responseBody) {
        JSONObject rootobject;
        try {
            rootobject = new JSONObject(responseBody);
            uid = rootobject.getString("uid");
            token = rootobject.getString("token");
            refreshToken = rootobject.getString("refresh_token");
            almacen.setUid(uid);
            almacen.setToken(token);
            almacen.setRefreshToken(refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                rootobject = new JSONObject(responseBody);
                ShowAlertDialog(rootobject.getString("msg"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Login chain: credentials are posted, parseJson stores the token, and a second request with
     * that token gets the user's events, which decide the next screen.
     */
    private void DoLogin(String mail, String pass) {
        Log.i("Lucas", "DoLogin");
        OkHttpClient client = new OkHttpClient();
        String url = Objects.requireNonNull(HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.loginurl))).newBuilder().build().toString();
        // The configured ids are sent as a JSON string array. For example, {"3","7"} becomes
        // ["3","7"].
        String events = toJson(getResources().getStringArray(R.array.events));
        Log.i("Lucas", events);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", mail)
                .addFormDataPart("pass", encodeString(pass))
                .addFormDataPart("events", events)
                .addFormDataPart("playerId", playerId == null ? "" : playerId)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", deviceModel)
                .addFormDataPart("mobileversion", String.valueOf(androidVersion))
                .addFormDataPart("lang", lang)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // The progress dialog is closed before the toast and finish() run on the UI
                // thread.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SplashActivity.this, getString(R.string.httperror), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response loginResponse) throws IOException {
                // On an error status, a body containing "no autorizado" counts as a rejected saved
                // user: a toast is shown and MainActivity opens. Any other error shows the
                // errorinrequest dialog.
                if (!loginResponse.isSuccessful()) {
                    /*Error en la respuesta*/
                    String resp = loginResponse.body().string();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    if (resp.contains("no autorizado")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SplashActivity.this, getString(R.string.badsaveduser), Toast.LENGTH_LONG).show();
                            }
                        });
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SplashActivity.this, SplashActivity.this);
                            }
                        });
                    }
                } else {
                    String resp = loginResponse.body().string();
                    // A successful status can still carry the rejection text, so the body is
                    // checked before parsing.
                    if (!resp.contains("no autorizado")) {
                    /*Todo OK, se procesa la respuesta y se realiza la siguiente llamada*/
                        Log.i("Lucas", "Autorizado");
                        parseJson(resp);

                        // The token header uses the field parseJson just set. If parsing failed,
                        // the field keeps whatever value it had before.
                        String url2 = Objects.requireNonNull(HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.eventnumberurl))).newBuilder().build().toString();
                        Request request2 = new Request.Builder()
                                .addHeader("token", token)
                                .addHeader("operatingsystem", "Android")
                                .addHeader("mobilemodel", Utils.getDeviceName())
                                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                                .url(url2)
                                .build();

                        // Reuses the same client for the second request, which also runs
                        // asynchronously.
                        client.newCall(request2).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                ShowAlertDialog(getString(R.string.httperror));
                                finish();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String resp2 = response.body().string();
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    JSONObject eventosjson;
                                    try {
                                        eventosjson = new JSONObject(resp2);
                                        arrayEventos = getEventosFromJson(eventosjson);
                                        for (int i = 0; i < arrayEventos.size(); i++) {
                                            Log.i("Lucas", String.valueOf(arrayEventos.get(i).getId()));
                                        }

                                        ArrayList<Evento> eventosValidos = new ArrayList<>();
                                        // The filter keeps only events with status true. If the
                                        // config is exactly ["1"], every active event passes.
                                        // Otherwise each configured id is parsed as an int and
                                        // matched. For example, config ["4","9"] with server
                                        // events 4 (active), 9 (inactive) and 12 (active) keeps
                                        // only 4. The output follows config order, and a repeated
                                        // id is added twice.
                                        if (eventos[0].equals("1") && eventos.length == 1) {
                                            /*Todos los eventos*/
                                            for (int j = 0; j < arrayEventos.size(); j++) {
                                                if (arrayEventos.get(j).isStatus()) {
                                                    eventosValidos.add(arrayEventos.get(j));
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < eventos.length; i++) {
                                                Log.i("Lucas", "Evento " + eventos[i]);
                                                int eventoid = Integer.parseInt(eventos[i]);

                                                for (int j = 0; j < arrayEventos.size(); j++) {
                                                    if ((arrayEventos.get(j).getId() == eventoid) && (arrayEventos.get(j).isStatus())) {
                                                        eventosValidos.add(arrayEventos.get(j));
                                                    }
                                                }
                                            }
                                        }
                                        // almacen is fetched again if it is null, before the
                                        // filtered list is stored.
                                        if (almacen == null) {
                                            almacen = (Almacen) getApplication();
                                        }
                                        almacen.setEventosValidos(eventosValidos);

                                        // A single valid event opens EventActivity directly with
                                        // its id under "idEvento". Two or more open
                                        // EventListActivity. None at all shows the noevents
                                        // message.
                                        if (eventosValidos.size() > 0) {
                                            if (eventosValidos.size() == 1) {
                                                /*
                                                 * Solo hay un evento activo para este usuario, lo muestro
                                                 */
                                                Intent intent = new Intent(SplashActivity.this, EventActivity.class);
                                                int id = eventosValidos.get(0).getId();
                                                // bgColor must be a string Color.parseColor accepts,
                                                // such as "#RRGGBB", or the next lines throw
                                                // IllegalArgumentException.
                                                almacen.setColor(eventosValidos.get(0).getColor());
                                                almacen.setBgColor(eventosValidos.get(0).getBgColor());

                                                // Tints the back and forward arrow drawables with
                                                // the event background color using MULTIPLY mode.
                                                Objects.requireNonNull(getDrawable(R.drawable.atras)).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);
                                                Objects.requireNonNull(getDrawable(R.drawable.adelante)).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);

                                                Bundle bundle = new Bundle();
                                                bundle.putInt("idEvento", id);
                                                intent.putExtras(bundle);

                                                startActivity(intent);
                                                finish();
                                            } else {
                                                /*
                                                 * Tiene eventos activos, mostrarlos
                                                 */
                                                Intent i = new Intent(SplashActivity.this, EventListActivity.class);
                                                startActivity(i);
                                                finish();
                                            }
                                        } else {
                                            // With no valid events, the alert is shown and
                                            // MainActivity opens, both on the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Utils.ShowAlertDialog(getString(R.string.noevents), SplashActivity.this);
                                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowAlertDialog(getString(R.string.errorcode) + ": " + response.code());
                                        }
                                    });
                                }
                            }
                        });
                        // This runs right after the second request is queued, so the dialog closes
                        // without waiting for that response.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SplashActivity.this, getString(R.string.badsaveduser), Toast.LENGTH_LONG).show();
                            }
                        });
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * The array is wrapped as a list and turned into JSON string elements.
     */
    private String toJson(String[] myArray) {
        return new JSONArray(Arrays.asList(myArray)).toString();
    }

    /**
     * A plain message dialog whose OK button only closes it.
     */
    private void ShowAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fills the register list from "data". A parse error keeps the entries read so far, and
     * whatever was read replaces the application's register data.
     */
    private void SaveToApplication(JSONObject jsonObject) {
        ArrayList<Register> userlist = new ArrayList<>();
        try {

            JSONArray array = jsonObject.getJSONArray("data");

            for (int j = 0; j < array.length(); j++) {
                Register user = new Register();
                JSONObject object = array.getJSONObject(j);
                user.setId(object.getInt("id"));
                user.setToken(object.getString("token"));
                user.setPictureRoute(object.getString("picture"));
                user.setRegister(object.getBoolean("register"));
                user.setName(object.getString("name"));
                userlist.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        almacen.setRegisterData(userlist);
    }
}
