package miridex.szerencsekerek.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the assets once and keeps them, since Typeface.createFromAsset reads the file
 * again on every call.
 */
public class TypeFaces {

    /**
     * Keyed by asset path. The map is static, so it lasts as long as the process.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * @param assetPath path inside assets, e.g. "fonts/zantroke.otf"
     * @return the typeface, or null if the asset cannot be loaded
     */
    public static Typeface getTypeFace(Context context, String assetPath) {
        // The lock makes concurrent first calls load the font only once.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(
                            context.getApplicationContext().getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    Log.e("TypeFaces", "Could not get typeface '" + assetPath + "': " + e.getMessage());
                    return null;
                }
            }
            return typeface;
        }
    }
}
