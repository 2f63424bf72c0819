// Stand-in for ExoPlayer 2's PlayerView (ExoPlayer 2 is not served by any registry): a
// FrameLayout holding a SurfaceView on which the player shows the video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (player != null)
            player.setVideoSurfaceHolder(surfaceView.getHolder());
    }
}
