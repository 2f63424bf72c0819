// Stand-in for LightCompressor's quality setting (video encoding, which no served package does):
// the one quality the app asks for; the stand-in copies the video whatever it is.
package com.abedelazizshe.lightcompressorlibrary;

public enum VideoQuality {
    MEDIUM
}
