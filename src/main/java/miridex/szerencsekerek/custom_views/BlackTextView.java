/*
 * Sets the zantroke font asset on a text view, whether it is built in code or inflated from XML.
 * The typeface comes from TypeFaces by its asset path, and when that lookup gives null the view
 * keeps its default typeface.
 */
package miridex.szerencsekerek.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import miridex.szerencsekerek.util.TypeFaces;

/**
 * A TextView in the bold display font (zantroke) used for titles and letter keys.
 */
public class BlackTextView extends AppCompatTextView {

    public static final String FONT = "fonts/zantroke.otf";

    public BlackTextView(Context context) {
        super(context);
        init(context);
    }

    public BlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here, so the font is applied however the view is created.
     */
    private void init(Context context) {
        Typeface typeface = TypeFaces.getTypeFace(context, FONT);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
