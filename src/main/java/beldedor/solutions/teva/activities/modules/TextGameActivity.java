/*
 * Shows a text-answer game screen and posts the typed answer to the server. onCreate reads the
 * image path and game id from the launching Intent, loads the background image with Glide and
 * binds the button. Each tap calls sendToServer. sendToServer builds the URL from the base URL
 * held by the Almacen application object. It sends device details as a multipart form, and the
 * game id, session token, event id, game type and answer as headers. The reply arrives on an
 * OkHttp worker thread, and a 2xx reply has its dialog posted to the UI thread.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class TextGameActivity extends AppCompatActivity{

    private int gameId, gameIndex;
    private Almacen almacen;
    private SharedPreferences prefs;

    private String pregunta, imagen;
    private EditText respuesta;
    private TextView question;
    private RelativeLayout rl;
    private Button send;
    private Context ctx;
    private ImageView background;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_layout);

        prefs=getSharedPreferences("prefs", Context.MODE_PRIVATE);
        almacen = (Almacen) getApplication();

        pregunta = getIntent().getStringExtra("pregunta");
        imagen = getIntent().getStringExtra("imagen");
        // If the Intent has no gameId extra, the value is -1, and that -1 is still sent as the
        // gameId header.
        gameId =  getIntent().getIntExtra("gameId", -1);
        gameIndex = getIntent().getIntExtra("gameIndex", 0);

        send = (Button)findViewById(R.id.button);
        respuesta = (EditText) findViewById(R.id.respuesta);
        question = (TextView)findViewById(R.id.pregunta);
        rl = (RelativeLayout)findViewById(R.id.rl);

        background = (ImageView)findViewById(R.id.background);

        Log.i("Debug", "Imagen: " +  getString(R.string.baseurl) + imagen);
        // If the imagen extra is absent, string concatenation puts the text null into the path
        // after the slash.
        Uri uri = Uri.parse(getString(R.string.baseurl) + "/" + imagen);
        Glide.with(this).load(uri).into(background);

        // Every tap calls sendToServer again, so each press issues its own POST with whatever the
        // field holds at that moment, empty text included.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String respondido = respuesta.getText().toString();
                sendToServer(respondido);
            }
        });

    }



    private void sendToServer(String respuesta){
        OkHttpClient client = new OkHttpClient();

        // HttpUrl.parse returns null when the joined base URL and taparallypost path is not a
        // valid http or https URL, and newBuilder would then throw a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallypost)).newBuilder();
        String url = urlBuilder.build().toString();

        // Only device details travel in the form body; all game data goes in the headers below.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        // A header holds only printable ASCII, so '%', line breaks and non-ASCII letters of the
        // answer go %-encoded as UTF-8, which the server decodes.
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("gameId", String.valueOf(gameId))
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getIdEvento()))
                .addHeader("gameType", "text")
                .addHeader("response", Utils.headerValue(respuesta))
                .url(url)
                .build();

        // enqueue returns at once; both callbacks run later on an OkHttp background thread, not on
        // the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Debug", "onFailure post");
                Utils.ShowAlertDialog(getString(R.string.httperror), TextGameActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx response shows the closing dialog; other status codes are just logged
                // and the screen stays open.
                if(response.isSuccessful()){
                    Log.i("Debug", "Succesful post");

                    //Enviamos mensaje al usuario de que ha finalizado el juego
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dialogs must be shown from the UI thread, which is why this call is
                            // wrapped in runOnUiThread rather than made directly in onResponse.
                            Utils.ShowAlertDialogClose(getString(R.string.gamesent), TextGameActivity.this, TextGameActivity.this);
                        }
                    });

                }else{
                    Log.i("Debug", "Not succesful post");
                }
                // The response is closed on both branches so its connection is released; the body
                // is never read.
                response.close();
            }
        });

    }

    /**
     * The empty override does not call super, so the back key does not finish this activity.
     */
    @Override
    public void onBackPressed(){

    }

}
