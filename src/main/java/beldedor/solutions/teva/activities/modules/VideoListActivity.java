/*
 * Lists videos fetched from the server. onCreate sets up the toolbar, back arrow and a vertical
 * RecyclerView, then getVideos sends an asynchronous GET to the getvideos path with the token and
 * event id from Almacen. GenerateLayout is called twice. The first call comes right after the
 * request is queued, with videos as it stands then. The second comes from parseVideosJson once the
 * reply is parsed. Each call posts a new VideosAdapter to the RecyclerView on the UI thread.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.VideosAdapter;
import beldedor.solutions.teva.model.VideoModel;
import beldedor.solutions.teva.utils.Almacen;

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

public class VideoListActivity extends AppCompatActivity {

    private LinearLayoutManager lManager;
    private Almacen almacen;
    private RecyclerView rView;

    /**
     * Built once in onCreate and reused, so its connection pool serves each request this screen
     * sends.
     */
    private OkHttpClient client;

    /**
     * Replaced rather than cleared on each parse; null until the first successful reply.
     */
    private ArrayList<VideoModel> videos;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videolist_layout);

        almacen = (Almacen) getApplication();
        client = new OkHttpClient();

        Toolbar top = (Toolbar) findViewById(R.id.toolbar_top);
        top.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = (TextView) top.findViewById(R.id.toolbar_title);
        title.setText("Vídeos");
        ImageView flecha = (ImageView) top.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        rView = (RecyclerView) findViewById(R.id.rview);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);


        getVideos();
    }

    private void getVideos() {
        // A malformed joined URL makes HttpUrl.parse return null and newBuilder throw.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(almacen.getBaseUrl() + getString(R.string.getvideos)).newBuilder();
        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged, leaving the adapter set by the first GenerateLayout
                // call.
                Log.i("Debug", "Failure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.i("Debug", "Succesful");
                    // string() reads the whole body and closes it, which is why only the else
                    // branch closes explicitly.
                    String myResponse = response.body().string();
                    Log.i("Debug", myResponse);
                    // Parsing and the second GenerateLayout run on the OkHttp thread; only
                    // setAdapter is posted to the UI thread.
                    parseVideosJson(myResponse);

                } else {
                    response.close();
                    Log.i("Debug", "Not succesful");
                }
            }
        });

        // This runs right after enqueue, before any reply, so on first load the adapter is built
        // while videos is still null.
        GenerateLayout();
    }

    private void parseVideosJson(String myResponse) {
        // A fresh list each time, so an adapter created earlier keeps its own list untouched.
        videos = new ArrayList<>();
        JSONArray array = null;
        try {
            // Each item needs name, description, image, type, video and date as strings; if one is
            // missing, the loop stops and only the items before it are shown. For example, a data
            // array of four items where the third lacks date yields two videos.
            JSONObject obj = new JSONObject(myResponse);
            array = obj.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                VideoModel mod = new VideoModel();
                mod.setTitle(item.getString("name"));
                mod.setText(item.getString("description"));
                mod.setThumbnail(item.getString("image"));
                mod.setType(item.getString("type"));
                mod.setUrl(item.getString("video"));
                mod.setDate(item.getString("date"));
                videos.add(mod);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        GenerateLayout();
    }

    private void GenerateLayout() {
        final VideosAdapter videosAdapter = new VideosAdapter(videos, this, almacen, this);
        // runOnUiThread runs the Runnable at once when already on the UI thread, as in the call
        // from onCreate, and posts it to the UI thread's queue otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(videosAdapter);
            }
        });
    }

}
