/*
 * Runs the login screen: the login button is enabled only while the email field holds a valid
 * address and the password is non-empty, and a press posts the credentials as a multipart form. On
 * success it stores the returned session in the shared Almacen application object, fetches the
 * event list with the new token and opens EventListActivity for the Almacen's selected event.
 * onCreate reads application and device state and builds the focus and text listeners before
 * calling setLayout, which registers those listener fields, so setLayout must come after them. The
 * last username is kept in the "prefs" SharedPreferences and restored into the email field on
 * creation and on every resume.
 */
package beldedor.solutions.teva.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

public class MainActivity extends AppCompatActivity {

    private ImageView logo;
    /**
     * Event names from the R.array.events resource, sent as a JSON array in the "events" field of
     * the login form.
     */
    private String[] eventos;
    private RelativeLayout rl;
    /**
     * Application-wide state shared with other activities: register entries, base URL, selected
     * event index, and the session tokens and user written by parseJson.
     */
    private Almacen almacen;
    private Button entrar;
    private Button register;
    private Button forgotPass;
    /**
     * Filled from the login response by parseJson; token is then sent as the "token" header of the
     * event-list request.
     */
    private String uid, token, refreshToken;
    private ArrayList<Evento> arrayEventos;
    private ScrollView scrollView;
    private RelativeLayout innerRl;
    /**
     * OneSignal user id of this device; when it is null the login form sends an empty string in
     * its place.
     */
    private String playerId = "";
    private View.OnFocusChangeListener focusChangeListener;
    private TextInputEditText login;
    private TextInputEditText pass;
    private TextInputLayout tilm;
    /**
     * Device model and Android version are sent both as login form fields and as headers of the
     * event-list request.
     */
    private String deviceModel;
    private int androidVersion;
    private int indexEvent;
    /**
     * Fetched lazily; onCreate, onResume and storeCredentials each obtain it before use.
     */
    private SharedPreferences prefs;
    private TextWatcher textWatcher;
    /**
     * Progress dialog created by ShowDialog; every callback dismisses it only if it is non-null
     * and still showing.
     */
    private Dialog dialog;
    /**
     * True when at least one register entry is active; decides whether the register button is
     * offered.
     */
    private boolean showRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tilm = findViewById(R.id.tilm);

        almacen = (Almacen) getApplication();
        indexEvent = almacen.getIndexEvent();
        deviceModel = Utils.getDeviceName();
        androidVersion = Utils.getAndroidVersion();
        playerId = OneSignal.getDeviceState().getUserId();
        eventos = getResources().getStringArray(R.array.events);

        // One active entry is enough, since the flag is only ever set to true inside the loop; an
        // empty list leaves it false.
        for (int i = 0; i < almacen.getRegisterData().size(); i++) {
            if (almacen.getRegisterData().get(i).isRegister())
                showRegister = true;
        }

        rl = findViewById(R.id.rl);
        login = findViewById(R.id.etlogin);
        pass = findViewById(R.id.etpass);

        // The casts require the backgrounds of these views to be GradientDrawable shapes,
        // otherwise a ClassCastException is thrown; setColor keeps the shape and only changes the
        // fill.
        GradientDrawable backgroundLogin = (GradientDrawable)login.getBackground();
        backgroundLogin.setColor(getColor(R.color.white));

        GradientDrawable backgroundPass = (GradientDrawable)pass.getBackground();
        backgroundPass.setColor(getColor(R.color.white));

        scrollView = findViewById(R.id.sv);
        innerRl = findViewById(R.id.inner_rl);

        entrar = findViewById(R.id.loginbutton);
        // Stays disabled until the text watcher sees a valid email and a non-empty password.
        entrar.setEnabled(false);
        entrar.setTextColor(getColor(R.color.white));
        GradientDrawable backgroundenter = (GradientDrawable)entrar.getBackground();
        backgroundenter.setColor(getColor(R.color.frontcolor));

        register = findViewById(R.id.registerbutton);
        // With no active register entry the button is removed from the layout and disabled, so its
        // click listener cannot run.
        if (!showRegister) {
            register.setVisibility(View.GONE);
            register.setEnabled(false);
            GradientDrawable backgroundRegister = (GradientDrawable)register.getBackground();
            backgroundRegister.setColor(getColor(R.color.frontcolor));
        } else {
            GradientDrawable backgroundRegister = (GradientDrawable)register.getBackground();
            backgroundRegister.setColor(getColor(R.color.frontcolor));
        }

        forgotPass = findViewById(R.id.forgotpassbutton);
        GradientDrawable backgroundForgotPass = (GradientDrawable)forgotPass.getBackground();
        backgroundForgotPass.setColor(getColor(R.color.frontcolor));
        forgotPass.setTextColor(getColor(R.color.white));

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls to the bottom of the inner layout 200 ms after a field gains
                            // focus; for example an inner height of 1200 and a scroll view height
                            // of 800 give 400, and a shorter inner layout gives 0 through
                            // Math.max.
                            int scrollTo = Math.max(0, innerRl.getHeight() - scrollView.getHeight());
                            scrollView.smoothScrollTo(0, scrollTo);
                        }
                    }, 200);
                    // The hint is cleared while a field has focus and restored from the email or
                    // password string when focus leaves it.
                    if (v.getId() == R.id.etlogin)
                        login.setHint(null);
                    if (v.getId() == R.id.etpass)
                        pass.setHint(null);
                } else {
                    if (v.getId() == R.id.etlogin)
                        login.setHint(getString(R.string.email));
                    if (v.getId() == R.id.etpass)
                        pass.setHint(getString(R.string.pass));
                }
            }
        };

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                scrollView.smoothScrollTo(0, 0);
                if (ValidateLogin(login.getText().toString()) && pass.getText().length() > 0) {
                    entrar.setEnabled(true);
                    entrar.setAlpha(1.0f);
                } else {
                    // The alpha is dimmed only on the change from enabled to disabled, so repeated
                    // invalid edits do not touch it again.
                    if (entrar.isEnabled()) {
                        entrar.setEnabled(false);
                        entrar.setAlpha(0.2f);
                    }
                }
            }
        };

        setLayout();

        // Only a warning; the screen still loads and each network action checks connectivity
        // again.
        if(!Utils.isInternetAvailable(MainActivity.this))
            Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the top at once and again after 600 ms, so the top remains visible
                // once any delayed layout change caused by the tap has taken place.
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }, 600);
            }
        });

        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }, 600);
            }
        });

        // Prefills the last stored username; when none was saved the default empty string is set
        // instead.
        if (prefs == null)
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        String username = prefs.getString("username", "");
        if (username != null){
            Log.i("David", username);
            login.setText(username);
        }
    }

    private void setLayout(){
        // Connectivity is checked here and again inside DoLogin before any request is made.
        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isInternetAvailable(MainActivity.this))
                    DoLogin();
                else Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Register> mlist = almacen.getRegisterData();
                ArrayList<Register> mlistA = getActivos(mlist);

                // The number of active entries picks the path: 0 does nothing, 1 opens
                // registration for that entry directly, and 2 or more show a picker dialog.
                if (mlistA.size() != 0) {
                    if (mlistA.size() > 1)
                        CrearRegisterDialog(mlistA);
                    else {
                        if (mlistA.size() > 0) {
                            if (Utils.isInternetAvailable(MainActivity.this)) {
                                String token = mlistA.get(0).getToken();
                                // The registration page URL is the registerurl string followed by
                                // the entry's token, handed to RegisterActivity under the "url"
                                // key.
                                String url = getResources().getString(R.string.registerurl) + token;
                                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ForgotPassActivity.class);
                startActivity(intent);
            }
        });

        // Listeners are attached here rather than in onCreate, which is why the listener fields
        // must already be built when setLayout is called.
        login.addTextChangedListener(textWatcher);
        pass.addTextChangedListener(textWatcher);
        login.setOnFocusChangeListener(focusChangeListener);
        pass.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Keeps entries whose isRegister is true, in their original order; an empty list gives an
     * empty result.
     */
    private ArrayList<Register> getActivos(ArrayList<Register> register) {
        ArrayList<Register> mList = new ArrayList<>();
        for (int i = 0; i < register.size(); i++) {
            if (register.get(i).isRegister())
                mList.add(register.get(i));
        }
        return mList;
    }

    /**
     * The parameter named eventos hides the field of the same name; items is built in list order,
     * so a clicked position indexes the same entry in eventos.
     */
    private void CrearRegisterDialog(ArrayList<Register> eventos) {
        final String[] items = new String[eventos.size()];
        for (int i = 0; i < eventos.size(); i++)
            items[i] = eventos.get(i).getName();
        final Dialog customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by back or outside taps; only the close button dismisses
        // it, and choosing an entry starts RegisterActivity while leaving it open.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.register_dialog_layout);
        TextView title = customDialog.findViewById(R.id.titulo);
        title.setText(getString(R.string.selecteventregister));
        ListView listView = customDialog.findViewById(R.id.listview);
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.dialog_item_layout, R.id.textView, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isInternetAvailable(MainActivity.this)) {
                    String token = eventos.get(position).getToken();
                    String url = getResources().getString(R.string.registerurl) + token;
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            }
        });
        Button close = customDialog.findViewById(R.id.closebutton);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Reads both fields on the UI thread, shows the progress dialog and then starts the
     * asynchronous login, so the dialog is visible until a callback dismisses it.
     */
    private void DoLogin(){
        String user = login.getText().toString();
        String pass = this.pass.getText().toString();

        if (Utils.isInternetAvailable(MainActivity.this)) {
            ShowDialog();
            ExecuteLogin(user, pass);
        }
        else Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
    }

    /**
     * Turns the array into a JSON array string, for example {"A","B"} becomes ["A","B"].
     */
    private String toJson(String[] mStringArray){
        List<String> stringList = new ArrayList<String>(Arrays.asList(mStringArray));
        JSONArray jsonArray = new JSONArray(stringList);
        return jsonArray.toString();
    }

    /**
     * Each call builds a new dialog and replaces the dialog field, so callbacks dismiss the most
     * recent one.
     */
    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Two chained requests: the login POST and, on a successful reply, a GET of the event list
     * using the token taken from that reply.
     */
    private void ExecuteLogin(String user, String pass){
        Log.i("David", toJson(eventos));

        OkHttpClient cliente = new OkHttpClient();

        HttpUrl httpUrl = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.loginurl));
        httpUrl = httpUrl.newBuilder().build();
        String url = httpUrl.toString();

        // The password is sent as its SHA-512 hex digest from encodeString, never as typed; the
        // "lang" field is always "es".
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", user)
                .addFormDataPart("pass", encodeString(pass))
                .addFormDataPart("events", toJson(eventos))
                .addFormDataPart("playerId", playerId == null ? "" : playerId)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", deviceModel)
                .addFormDataPart("mobileversion", String.valueOf(androidVersion))
                .addFormDataPart("lang", "es")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // Final copies so the callback can pass the submitted values to storeCredentials.
        final String finalPass = pass;
        final String finalUser = user;
        // enqueue returns at once and its callbacks run on an OkHttp background thread, which is
        // why toasts and alerts are posted through runOnUiThread.
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.httperror), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status is treated as rejected credentials and shown as the bad-login
                // alert.
                if (!response.isSuccessful()) {
                    Log.i("David", response.toString());
                    response.close();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialog(getString(R.string.badlogin), MainActivity.this);
                        }
                    });
                } else {
                    // The body can be read only once, so it is kept as a string before parsing.
                    String json = response.body().string();

                    // Credentials are stored as soon as the server accepts them, before the event
                    // list is fetched.
                    storeCredentials(finalUser, finalPass);

                    // parseJson must run before the next request is built, since it sets the token
                    // field used in the header below.
                    parseJson(json);

                    HttpUrl httpUrl = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.eventnumberurl));
                    httpUrl = httpUrl.newBuilder().build();
                    String url = httpUrl.toString();

                    Request request = new Request.Builder()
                            .addHeader("token", token)
                            .addHeader("operatingsystem", "Android")
                            .addHeader("mobilemodel", Utils.getDeviceName())
                            .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                            .url(url)
                            .build();
                    cliente.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowAlertDialog(getString(R.string.httperror), MainActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                final String json = response.body().string();

                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // The events parsed from this response are kept in
                                    // arrayEventos.
                                    arrayEventos = getEventosFromJson(jsonObject);
                                    if (almacen == null)
                                        almacen = (Almacen) getApplication();

                                    Log.i("David", "Cantidad en almacen.getNewEventsList: " + almacen.getNewEventsList().size());
                                    Intent intent = new Intent(MainActivity.this, EventListActivity.class);

                                    // The colours and id passed on are taken from the Almacen's
                                    // new-events list at its stored index, so that list must hold
                                    // an element at that index when this runs.
                                    almacen.setColor(almacen.getNewEventsList().get(almacen.getIndexEvent()).getColor());
                                    almacen.setBgColor(almacen.getNewEventsList().get(almacen.getIndexEvent()).getBgColor());
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("idEvento", almacen.getNewEventsList().get(almacen.getIndexEvent()).getId());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Finishing removes the login screen from the back stack, so
                                    // going back from the event list does not return here.
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.ShowAlertDialog(getString(R.string.errorinrequest), MainActivity.this);
                                }
                            } else {
                                // The unread body is closed so its connection is released before
                                // the error code is shown.
                                response.close();
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialog(getString(R.string.errorcode) + ": " + response.code(), MainActivity.this);
                                    }
                                });
                            }
                        }
                    });

                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves the username in plain form and the password as its SHA-512 hex digest; apply writes to
     * disk asynchronously.
     */
    private void storeCredentials(String user, String pass) {
        prefs = getSharedPreferences("prefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", user);
        editor.putString("pass", encodeString(pass));
        editor.apply();
    }

    private String getLang() {
        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        if (prefs == null)
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        lang = prefs.getString("lang", lang);
        Log.i("David", "lang: " + lang);
        return lang;
    }

    /**
     * Needs a "meta" object with an int "count" and a "data" array whose objects carry every key
     * read below; the first missing or mistyped key throws, the exception is caught and the events
     * built so far are returned, e.g. a failure in the third object returns two events.
     */
    private ArrayList<Evento> getEventosFromJson(JSONObject json) {
        ArrayList<Evento> arrayEventos = new ArrayList<>();

        try {
            JSONObject meta = json.getJSONObject("meta");
            int cant = meta.getInt("count");
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject objData = data.getJSONObject(i);
                Evento evento = new Evento();
                evento.setName(objData.getString("name"));
                evento.setId(objData.getInt("id"));
                evento.setAddress(objData.getString("address"));
                evento.setDescripcion(objData.getString("description"));
                evento.setStartDate(objData.getString("start"));
                evento.setEndDate(objData.getString("end"));
                evento.setStatus(objData.getBoolean("status"));
                evento.setImageRoute(objData.getString("image"));
                evento.setLogo(objData.getString("logo"));
                evento.setColor(objData.getString("color"));
                evento.setBgColor(objData.getString("bgColor"));
                evento.setPrivateGallery(objData.getBoolean("privateGallery"));
                evento.setPrivateWall(objData.getBoolean("privateWall"));
                arrayEventos.add(evento);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayEventos;
    }

    /**
     * Values are assigned in order, so a missing key stops at that point: if "refresh_token" is
     * absent, uid and token are set on this activity but nothing reaches almacen and the user is
     * not set.
     */
    private void parseJson(String json) {
        JSONObject eventData;
        try {
            eventData = new JSONObject(json);
            uid = eventData.getString("uid");
            token = eventData.getString("token");
            refreshToken = eventData.getString("refresh_token");
            almacen.setUid(uid);
            almacen.setToken(token);
            almacen.setRefreshToken(refreshToken);
            // Only the role is read from the response into the User object that almacen receives.
            User user = new User();
            user.setRole(eventData.getInt("role"));
            almacen.setUser(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // SHA-512 digest of the string as lowercase hex
    private String encodeString(String s){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // String.getBytes uses the platform default charset, which is UTF-8 on Android, so the
        // same text always gives the same 64-byte digest.
        byte[] digest = md.digest(s.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps exactly two with a
            // leading zero; byte -1 gives 255 + 256 = 511, "1ff", then "ff", and byte 5 gives 261,
            // "105", then "05", for 128 characters in total.
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    private boolean ValidateLogin(String email) {
        if  (TextUtils.isEmpty(email))
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * On every return to the screen the email is reset to the stored username and the password is
     * cleared; these edits trigger the text watcher, which disables the login button again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        login.setText("");

        if (prefs == null)
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        String username = prefs.getString("username", "");
        if (username != null){
            Log.i("David", username);
            login.setText(username);
        }
        pass.setText("");
    }

    private String toBase64(String pass) {
        byte[] data = pass.getBytes();
        String valor = Base64.encodeToString(data, Base64.NO_WRAP);
        return valor;
    }
}
