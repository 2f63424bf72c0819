/*
 * Downloads the final image for a rally game and displays it sized to the phone's screen shape.
 * onCreate reads the rally type from the intent, measures the real display's height-to-width
 * ratio, and sets up the toolbar before getRutaImagen requests the image paths. On a successful
 * response, parseJson picks one of three image fields by matching the ratio's text form. It then
 * posts a Glide load into the ImageView and marks the final game as reached in the shared
 * application object.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalGameActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private ImageView imageView, imagen;
    private Almacen almacen;
    /**
     * Height divided by width of the real display. It is computed once in onCreate and read by
     * parseJson to choose the image variant.
     */
    private float imageRatio;
    /**
     * The relative path of the chosen image, set in parseJson and appended to the base URL.
     */
    private String imageURL;
    /**
     * Read from the "tiporally" intent extra. 0 selects the first endpoint and any other value
     * selects the second.
     */
    private int tipoRally;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.final_game_layout);
        // Defaults to -1 when the extra is missing, which routes the request to finalimageurl2.
        tipoRally = getIntent().getIntExtra("tiporally", -1);
        imageView = (ImageView)findViewById(R.id.imagen);
        almacen = (Almacen) getApplication();
        // Measured before the request so the ratio is ready by the time the response is parsed.
        imageRatio = getImageRatio();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // parseColor throws IllegalArgumentException when the stored colour is not a colour string
        // it recognises.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView texto = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView flecha = (ImageView) toolbar.findViewById(R.id.flecha);
        // The back arrow simply finishes the screen.
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
        getRutaImagen();
    }

    /**
     * Uses getRealMetrics, so system bars count in the size. A 1080x2340 portrait screen gives
     * 2340/1080 = 2.1666667, and 1080x1920 gives 1.7777778. Both values reflect the current
     * orientation.
     */
    private float getImageRatio()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        int realWidth = realDisplayMetrics.widthPixels;
        int realheight = realDisplayMetrics.heightPixels;
        float ratio = (float) realheight/realWidth;
        Log.i("Alex", "Aspect ratio: "+ratio);

        return ratio;

    }

    private void getRutaImagen()
    {
        OkHttpClient cliente = new OkHttpClient();
        HttpUrl.Builder urlBuilder;
        // Only the value 0 picks finalimageurl. Every other value, including the -1 default, uses
        // finalimageurl2.
        if(tipoRally==0)
        {
            urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.finalimageurl)).newBuilder();
        }else
        {
            urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.finalimageurl2)).newBuilder();
        }
        String url = urlBuilder.build().toString();


        // The same session, event and device headers as the other module screens accompany the
        // request.
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url).build();

        // A network failure shows the http error and a non-success response is ignored. No image
        // loads and the final-game flag is not set.
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called directly on OkHttp's background thread, unlike the response path, which
                // posts its UI work.
                Utils.ShowAlertDialog(getString(R.string.httperror), FinalGameActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed only for 2xx responses.
                if(response.isSuccessful())
                {
                    String json = response.body().string();
                    Log.i("Alex", json);
                    parseJson(json);
                }
                // Closing in both branches releases the connection for unsuccessful responses,
                // whose body is never read.
                response.close();
            }
        });
    }

    private void parseJson(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // Only the first element of "data" is read. An empty array throws here and skips
            // variant selection, the image load and the final-game flag.
            JSONArray  arrayUrl = jsonObject.getJSONArray("data");
            JSONObject elementoJSON = arrayUrl.getJSONObject(0);

            // Pick the image variant by matching the screen's aspect ratio text
            if(String.valueOf(imageRatio).contains("2.16"))
            {
                imageURL = elementoJSON.getString("image9_19");
            }else if(String.valueOf(imageRatio).contains("2.11")) {
                imageURL = elementoJSON.getString("image9_19");
            } else if(String.valueOf(imageRatio).contains("2.07"))
            {
                imageURL = elementoJSON.getString("image9_19");
            }else if(String.valueOf(imageRatio).contains("2.05"))
            {
                imageURL = elementoJSON.getString("image9_19");
            }else if(String.valueOf(imageRatio).equalsIgnoreCase("2.0"))
            {
                imageURL = elementoJSON.getString("image9_19");
            }else if(String.valueOf(imageRatio).contains("1.09"))
            {
                imageURL = elementoJSON.getString("image9_19");
            }
            else if(String.valueOf(imageRatio).contains("1.77"))
            {
                imageURL = elementoJSON.getString("image9_16");
            }else if(String.valueOf(imageRatio).contains("1.66"))
            {
                // A ratio reading "1.66..." selects the 3:4 image, as does a ratio containing
                // "1.33" further down.
                imageURL = elementoJSON.getString("image3_4");
            }
            else if(String.valueOf(imageRatio).equalsIgnoreCase("1.6"))
            {
                imageURL = elementoJSON.getString("image9_16");
            }
            else if(String.valueOf(imageRatio).equalsIgnoreCase("1.5"))
            {
                imageURL = elementoJSON.getString("image9_16");
            }
            else if(String.valueOf(imageRatio).contains("1.33"))
            {
                imageURL = elementoJSON.getString("image3_4");
            }
            else
            {
                imageURL = elementoJSON.getString("image9_16");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        // The image address is built from the baseurl string resource plus "/" plus the chosen
        // path, not from the application's stored base URL.
        final Uri url = Uri.parse(getString(R.string.baseurl)+"/"+imageURL);

        Log.i("Alex", "URL: "+getString(R.string.baseurl)+"/"+imageURL);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Glide is tied to this activity's lifecycle. The load is posted to the main
                // thread because parseJson runs on OkHttp's thread.
                Glide.with(FinalGameActivity.this).load(url).into(imageView);
            }
        });
        // Set on the worker thread right after posting the load, once JSON parsing has succeeded.
        almacen.setFinalGame(true);
    }
}
