/*
 * Builds a dialog title view: a centred horizontal LinearLayout with the dialog title background,
 * holding an icon glyph followed by the title text, both yellow with the same black shadow and the
 * same size in sp.
 */
package miridex.szerencsekerek.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.custom_views.BlackTextView;
import miridex.szerencsekerek.custom_views.Icon;

public class CustomTitle {

  public static View getCustomDialogTitleWithIcon(
      Context context, int title, int textSize, String icon) {
    LinearLayout linearLayout = new LinearLayout(context);

    //linear layout
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_title));

    //icon
    Icon iconImage = new Icon(context);
    iconImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    iconImage.setTextColor(context.getResources().getColor(R.color.yellow));
    iconImage.setText(icon);
    iconImage.setShadowLayer(2, -1, -1, Color.BLACK);

    //title
    TextView titleText = new BlackTextView(context);
    // title is a string resource id, so setText(int) looks the text up, while the icon arrives as
    // literal text.
    titleText.setText(title);
    titleText.setShadowLayer(2, -1, -1, Color.BLACK);
    titleText.setTextColor(context.getResources().getColor(R.color.yellow));
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    titleText.setGravity(Gravity.CENTER);

    //set padding
    int padding = (int) ConvertHelper.convertDpToPixel(8, context);
    titleText.setPadding(padding, padding, padding, padding);
    iconImage.setPadding(padding, 0, 0, 0);

    // Adding the icon first places it to the left of the title.
    linearLayout.addView(iconImage);
    linearLayout.addView(titleText);

    return linearLayout;
  }

}
