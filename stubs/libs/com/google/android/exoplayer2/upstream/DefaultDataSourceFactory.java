// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (ExoPlayer 2 is not served by any
// registry): the platform's MediaPlayer does the reading, so it keeps nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
