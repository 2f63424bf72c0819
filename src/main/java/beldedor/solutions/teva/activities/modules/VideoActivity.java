/*
 * Plays one video from a URL with ExoPlayer. onCreate reads the description, URL and type from the
 * Intent, shows the description and colours the toolbar. InitializePlayer then creates the player,
 * attaches it to the PlayerView and builds a progressive media source from the URL. Playback
 * starts only when the type matches one of the switch cases, and onDestroy releases the player.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class VideoActivity extends AppCompatActivity{

    private Almacen almacen;
    /**
     * These start as empty strings, but onCreate overwrites them with the Intent extras, which are
     * null when absent.
     */
    private String url="", type="", desc="";
    private PlayerView andExoPlayerView;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private TextView descTv;


    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_layout);

        andExoPlayerView = (PlayerView)findViewById(R.id.andExoPlayerView);
        descTv = (TextView)findViewById(R.id.description);

        desc = getIntent().getStringExtra("desc");
        descTv.setText(desc);

        almacen = (Almacen)getApplication();

        Toolbar top = (Toolbar)findViewById(R.id.toolbar_top);
        top.setBackgroundColor(Color.parseColor(almacen.getBgColor()));
        TextView title = (TextView)top.findViewById(R.id.toolbar_title);
        title.setText("Vídeos");
        ImageView flecha = (ImageView)top.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");

        // InitializePlayer must run after url is read, because it parses url into the media
        // source.
        InitializePlayer();

        // Switching on a null type throws NullPointerException. All three cases do the same thing.
        // Any other type leaves the player created but never prepared, so nothing plays.
        switch (type){
            case "VideoOnline":
                Log.i("Debug", "Soy un video online");
                player.setPlayWhenReady(true);
                // With playWhenReady set first, playback begins as soon as enough data is
                // buffered; the two false flags keep the current position and state instead of
                // resetting them.
                player.prepare(mediaSource, false, false);
                break;

            case "Streaming":
                Log.i("Debug", "Soy un streaming");
                player.setPlayWhenReady(true);
                player.prepare(mediaSource, false, false);
                break;

            case "File":
                player.setPlayWhenReady(true);
                player.prepare(mediaSource, false, false);
                break;
        }
    }


    private void  InitializePlayer(){
        player = ExoPlayerFactory.newSimpleInstance(this);
        andExoPlayerView.setPlayer(player);

        // Uri.parse throws on a null string, so the url extra must be present.
        Uri uri = Uri.parse(url);
        mediaSource = buildMediaSource(uri);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The second argument is the user-agent string sent with the HTTP requests that fetch the
        // video.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");
        // Every type uses this progressive source, which reads a single media file from the URL.
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    /**
     * Releases the player when the screen goes away, by the back arrow or by navigation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

}
