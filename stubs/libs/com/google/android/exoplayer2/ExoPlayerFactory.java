// Stand-in for ExoPlayer 2's player factory (ExoPlayer 2 is not served by any registry): a plain
// stand-in whose player hands playback on to the platform's MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

public class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer(context);
    }
}
