// Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer 2 is not served by any registry): a
// plain stand-in that hands playback on to android.media.MediaPlayer with the source's URI,
// shown on the surface that PlayerView gives it. Errors are logged, never thrown, as ExoPlayer
// reports them through its listeners rather than from prepare.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private boolean playWhenReady;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private SurfaceHolder surfaceHolder;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady)
                mediaPlayer.start();
            else if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
    }

    /** Starts loading the source; playback begins once it is prepared if playWhenReady is set. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (mediaPlayer != null)
            mediaPlayer.release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        Uri uri = mediaSource.getUri();
        try {
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid())
                player.setDisplay(surfaceHolder);
            player.setDataSource(context, uri);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer)
                        return;
                    prepared = true;
                    if (playWhenReady)
                        mp.start();
                }
            });
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "Cannot play " + uri, e);
        }
    }

    /** Stops playback and frees the player; it is not used again. */
    public void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    /** The surface to show the video on (PlayerView gives its SurfaceView's holder). */
    public void setVideoSurfaceHolder(final SurfaceHolder holder) {
        surfaceHolder = holder;
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                if (mediaPlayer != null && surfaceHolder == h)
                    mediaPlayer.setDisplay(h);
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                if (mediaPlayer != null && surfaceHolder == h)
                    mediaPlayer.setDisplay(null);
            }
        });
    }
}
