/*
 * Runs one multiple-choice question. The four option texts, a background image name, a game id and
 * a game index arrive as Intent extras. The options fill four radio buttons, and Glide loads the
 * image into the background view. Pressing the button copies the checked option into respuesta and
 * posts it to the server, together with the token and event id from the Almacen application
 * object. Only a successful response opens the closing dialog, whose text was chosen from
 * gameIndex in onCreate, and the back button does nothing on this screen.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelectGameActivity2 extends AppCompatActivity {

    private int gameId;
    private int gameIndex;
    private SharedPreferences prefs;
    private RadioButton radio1, radio2, radio3, radio4;
    private Button button;
    private RadioGroup rg;
    /**
     * respuesta is the only one of these strings that changes after onCreate; it holds the text of
     * the last checked option and is read by the button listener.
     */
    private String opcion1, opcion2, opcion3, opcion4, correcta, respuesta;
    private ImageView background;
    private String imagen;

    private Almacen almacen;
    private String textoAMostrar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_game_layout2);

        // The cast succeeds only when the running Application object is an Almacen, which supplies
        // the base URL, token and event id for the post.
        almacen = (Almacen) getApplication();
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);

        opcion1 = getIntent().getStringExtra("opcion1");
        opcion2 = getIntent().getStringExtra("opcion2");
        opcion3 = getIntent().getStringExtra("opcion3");
        opcion4 = getIntent().getStringExtra("opcion4");
        imagen = getIntent().getStringExtra("imagen");
        // A missing gameId extra yields -1, which is still sent as the gameId header.
        gameId = getIntent().getIntExtra("gameId", -1);
        Log.i("DevLog", "gameId: " + gameId);
        gameIndex = getIntent().getIntExtra("gameIndex", -1);
        // gameIndex picks the prize message: 0 to 4 each name one pack, so 2 gives 'Museo
        // Chicote'; any other value, including -1 from a missing extra, keeps textoAMostrar empty,
        // and the success dialog then shows no text.
        if (gameIndex == 0) {
            textoAMostrar = "That's right! \n You have won the 'Santa Ana' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
        }
        else if (gameIndex == 1) {
            textoAMostrar = "That's right! \n You have won the 'Lhardy' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
        }
        else if (gameIndex == 2) {
            textoAMostrar = "That's right! \n You have won the 'Museo Chicote' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
        }
        else if (gameIndex == 3) {
            textoAMostrar = "That's right! \n You have won the 'Horcher' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
        }
        else if (gameIndex == 4) {
            textoAMostrar = "That's right! \n You have won the 'La Parra' pack. \n You can pick it up at the end of the adventure. \n Now run to the next destination!";
        }
        Log.i("DevLog", "gameIndex: " + gameIndex);

        radio1 = findViewById(R.id.radio_1);
        radio2 = findViewById(R.id.radio_2);
        radio3 = findViewById(R.id.radio_3);
        radio4 = findViewById(R.id.radio_4);
        button = findViewById(R.id.button);
        background = findViewById(R.id.imagen);

        rg = findViewById(R.id.rg);

        radio1.setText(opcion1);
        radio2.setText(opcion2);
        radio3.setText(opcion3);
        radio4.setText(opcion4);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no option checked, respuesta keeps its value from the previous click, which
                // is null before any option was chosen; then nothing is sent.
                if (rg.getCheckedRadioButtonId() == R.id.radio_1) {
                    respuesta = opcion1;
                }
                else if (rg.getCheckedRadioButtonId() == R.id.radio_2) {
                    respuesta = opcion2;
                }
                else if (rg.getCheckedRadioButtonId() == R.id.radio_3) {
                    respuesta = opcion3;
                }
                else if (rg.getCheckedRadioButtonId() == R.id.radio_4) {
                    respuesta = opcion4;
                }

                if (respuesta != null) {
                    sendToServer(respuesta);
                }
            }
        });


        // The image path is the baseurl string resource, a slash and the imagen extra, so an extra
        // 'q1.png' loads baseurl/q1.png; Glide loads it off the main thread and then binds it to
        // background.
        Uri url = Uri.parse(getString(R.string.baseurl) + "/" + imagen);
        Glide.with(this)
                .load(url)
                .into(background);
    }

    /**
     * Builds and enqueues one POST and returns at once; the outcome arrives later in the callback.
     */
    private void sendToServer(String respuesta) {
        OkHttpClient client = new OkHttpClient();
        // The string resource is appended to almacen.getBaseUrl() with no separator added, and
        // HttpUrl.parse returns null unless the joined text is an http or https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallypost2)).newBuilder();
        String url = urlBuilder.build().toString();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        // The chosen answer, game id, token and event id travel as headers. The multipart body
        // carries only device details. A header holds only printable ASCII, so '%', line breaks
        // and non-ASCII letters of the answer go %-encoded as UTF-8, which the server decodes.
        Request request = new Request.Builder()
                .post(multipartBody)
                .addHeader("gameId", String.valueOf(gameId))
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getIdEvento()))
                .addHeader("gameType", "select")
                .addHeader("response", Utils.headerValue(respuesta))
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure shows the http error and a non-success response is only logged. The
                // screen stays open and the button can be pressed again.
                Log.i("DevLog", "onFailure post");
                Utils.ShowAlertDialog(getString(R.string.httperror), SelectGameActivity2.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // OkHttp runs enqueue callbacks on a background thread, so the dialog is
                    // posted to the UI thread.
                    SelectGameActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(textoAMostrar, SelectGameActivity2.this, SelectGameActivity2.this);
                        }
                    });
                    Log.i("DevLog", "Succesful post");
                }
                else {
                    Log.i("DevLog", "Not succesful post");
                }
                // The body is never read; closing the response releases its connection back to the
                // client.
                response.close();
            }
        });

    }

    /**
     * With an empty body and no super call, the system back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
