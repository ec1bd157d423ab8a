/*
 * Sets the icon font asset on a text view, so its characters draw as icons. Each constructor asks
 * TypeFaces for the typeface at FONT, and a null result leaves the default typeface in place.
 */
package miridex.szerencsekerek.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import miridex.szerencsekerek.util.TypeFaces;

/**
 * A TextView that draws icon glyphs from the bundled icon font.
 */
public class Icon extends AppCompatTextView {

    public static final String FONT = "fonts/icon_filled.ttf";

    public Icon(Context context) {
        super(context);
        init(context);
    }

    public Icon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = TypeFaces.getTypeFace(context, FONT);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
