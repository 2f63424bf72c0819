// Stand-in for LightCompressor's VideoCompressor (video encoding, which no served package does):
// it copies the source video to the destination unchanged, on a worker thread, reporting
// onStart, onProgress (from the worker) and onSuccess or onFailure (on the main thread).
package com.abedelazizshe.lightcompressorlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ignores quality, isMinBitRateEnabled and keepOriginalResolution, which LightCompressor uses to
 * choose the output bitrate and resolution; start posts to the main thread, which calls onStart
 * and then launches the worker that runs copy, and copy sends its final callback back through that
 * same main Handler.
 */
public class VideoCompressor {

    private VideoCompressor() {
    }

    /** Copies srcPath (or, when it is null, srcUri through the context's ContentResolver) to destPath, making its folders. */
    public static void start(final Context context, final Uri srcUri, final String srcPath, final String destPath,
                             final CompressionListener listener, VideoQuality quality,
                             boolean isMinBitRateEnabled, boolean keepOriginalResolution) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        copy(context, srcUri, srcPath, destPath, listener, main);
                    }
                }, "VideoCompressor").start();
            }
        });
    }

    private static void copy(Context context, Uri srcUri, String srcPath, String destPath,
                             final CompressionListener listener, Handler main) {
        InputStream in = null;
        OutputStream out = null;
        try {
            long total = -1;
            if (srcPath != null) {
                File src = new File(srcPath);
                total = src.length();
                in = new FileInputStream(src);
            } else if (srcUri != null) {
                in = context.getContentResolver().openInputStream(srcUri);
            }
            if (in == null)
                throw new IOException("Cannot open the source video " + (srcPath != null ? srcPath : srcUri));
            File dest = new File(destPath);
            File parent = dest.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs())
                throw new IOException("Cannot create folder " + parent);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0)
                    listener.onProgress(done * 100f / total);
            }
            if (total <= 0)
                listener.onProgress(100f);
            out.close();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            });
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null)
            try { c.close(); } catch (IOException ignored) { }
    }
}
