// Stand-in for ExoPlayer 2's MediaSource (ExoPlayer 2 is not served by any registry): what to
// play, here just its URI, which SimpleExoPlayer hands on to the platform's MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
