package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the assets once and then serves them from a cache.
 */
public class FontManager {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getTypeface(Context ctx, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
