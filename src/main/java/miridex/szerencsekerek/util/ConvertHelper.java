/*
 * Converts dp to pixels with the screen density.
 */
package miridex.szerencsekerek.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions for sizes set from code.
 */
public class ConvertHelper {

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline. Example: at 320 dpi, 8 dp gives 16 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
