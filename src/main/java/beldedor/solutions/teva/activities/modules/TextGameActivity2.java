/*
 * Shows a text-answer game screen, sends the typed answer to the taparallypost2 endpoint and, on
 * success, shows a message picked by the Intent's gameIndex. onCreate chooses that message, loads
 * the background image with Glide and binds the send button. sendToServer posts device fields as a
 * multipart form, and the game id, token, event id, type and answer as headers, using values held
 * in the Almacen application object. The OkHttp callback runs off the UI thread and hands the
 * dialog to runOnUiThread. The empty onBackPressed keeps the back key from closing the screen.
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

public class TextGameActivity2 extends AppCompatActivity{

    private int gameId, gameIndex;
    private Almacen almacen;
    private SharedPreferences prefs;

    /**
     * textoAMostrar starts empty, so a gameIndex outside 0 to 4 leaves the success dialog with an
     * empty message.
     */
    private String pregunta, imagen, textoAMostrar="";
    private EditText respuesta;
    private TextView question;
    private RelativeLayout rl;
    private Button send;
    private Context ctx;
    private ImageView background;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_layout2);

        prefs=getSharedPreferences("prefs", Context.MODE_PRIVATE);
        almacen = (Almacen) getApplication();

        pregunta = getIntent().getStringExtra("pregunta");
        imagen = getIntent().getStringExtra("imagen");
        // When the Intent has no gameId, this is -1, and the request sends it unchanged.
        gameId =  getIntent().getIntExtra("gameId", -1);
        // A missing gameIndex defaults to 0, which selects the first message below.
        gameIndex = getIntent().getIntExtra("gameIndex", 0);

        // Each index from 0 to 4 sets a fixed English message naming a different pack; for
        // example, gameIndex 2 picks the third message. The text is fixed here at creation, before
        // any answer is sent.
        if(gameIndex==0){
            textoAMostrar = "That's right! \n" +
                    " You have won the 'Santa Ana' pack. \n" +
                    " You can pick it up at the end of the adventure. \n" +
                    " Now run to the next destination!";
        }else if(gameIndex == 1){
            textoAMostrar = "That's right! \n" +
                    " You have won the 'Lhardy' pack. \n" +
                    " You can pick it up at the end of the adventure. \n" +
                    " Now run to the next destination!";
        }else if(gameIndex == 2){
            textoAMostrar = "That's right! \n" +
                    " You have won the 'Museo Chicote' pack. \n" +
                    " You can pick it up at the end of the adventure. \n" +
                    " Now run to the next destination!";
        }else if(gameIndex == 3){
            textoAMostrar = "That's right! \n" +
                    " You have won the 'Horcher' pack. \n" +
                    " You can pick it up at the end of the adventure. \n" +
                    " Now run to the next destination!";
        }else if(gameIndex == 4){
            textoAMostrar = "That's right! \n" +
                    " You have won the 'La Parra' pack. \n" +
                    " You can pick it up at the end of the adventure. \n" +
                    " Now run to the next destination!";
        }

        send = (Button)findViewById(R.id.button);
        respuesta = (EditText) findViewById(R.id.respuesta);
        question = (TextView)findViewById(R.id.pregunta);
        rl = (RelativeLayout)findViewById(R.id.rl);

        background = (ImageView)findViewById(R.id.background);

        Log.i("Debug", "Imagen: " +  getString(R.string.baseurl) + imagen);
        // A missing imagen extra concatenates as the literal text null.
        Uri uri = Uri.parse(getString(R.string.baseurl) + "/" + imagen);
        Glide.with(this).load(uri).into(background);

        // Each press posts the field's current text, empty included, as a separate request.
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


        // HttpUrl.parse gives null if the joined base URL and taparallypost2 path is not a valid
        // http or https URL, and newBuilder then throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.taparallypost2)).newBuilder();
        String url = urlBuilder.build().toString();

        // The form body carries only device details; the game id and the answer go in headers.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        // The typed answer is a header value, which holds only printable ASCII, so '%', line breaks
        // and non-ASCII letters in it go %-encoded as UTF-8, which the server decodes.
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("gameId", String.valueOf(gameId))
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getIdEvento()))
                .addHeader("gameType", "text")
                .addHeader("response", Utils.headerValue(respuesta))
                .url(url)
                .build();

        // Both callbacks run on an OkHttp worker thread after enqueue has already returned.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Debug", "onFailure post");
                Utils.ShowAlertDialog(getString(R.string.httperror), TextGameActivity2.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx response shows the dialog; any other status is only logged.
                if(response.isSuccessful()){
                    Log.i("Debug", "Succesful post");

                    //Enviamos mensaje al usuario de que ha finalizado el juego
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog text is the value chosen in onCreate; the server's reply
                            // body is never read, so a 2xx status alone decides that this message
                            // appears.
                            Utils.ShowAlertDialogClose(textoAMostrar, TextGameActivity2.this, TextGameActivity2.this);
                        }
                    });

                }else{
                    Log.i("Debug", "Not succesful post");
                }
                // Closing on both branches releases the connection.
                response.close();
            }
        });

    }

    /**
     * No super call is made, so pressing back does nothing on this screen.
     */
    @Override
    public void onBackPressed(){

    }

}
