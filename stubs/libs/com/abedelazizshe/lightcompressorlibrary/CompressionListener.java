// Stand-in for LightCompressor's listener (video encoding, which no served package does): what
// VideoCompressor.start reports.
package com.abedelazizshe.lightcompressorlibrary;

public interface CompressionListener {
    void onStart();

    void onSuccess();

    void onFailure(String failureMessage);

    void onProgress(float percent);

    void onCancelled();
}
