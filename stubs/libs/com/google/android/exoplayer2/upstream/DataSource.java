// Stand-in for ExoPlayer 2's DataSource (ExoPlayer 2 is not served by any registry): only the
// factory type the app names; the platform's MediaPlayer does the reading.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
