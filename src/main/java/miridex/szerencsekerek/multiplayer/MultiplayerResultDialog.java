/*
 * Builds and shows the final ranking dialog. Each player in the given order becomes a yellow 24sp
 * line of the form "rank. name cash$", using a numeral font for the first two characters and the
 * main font for the rest. A thin divider goes between rows. The dialog cannot be cancelled;
 * pressing Back or dismissing it finishes the activity.
 */
package miridex.szerencsekerek.multiplayer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.util.CustomTypefaceSpan;

public class MultiplayerResultDialog {

    public static void show(final MultiplayerGameActivity activity, ArrayList<Player> players){

        View view = LayoutInflater.from(activity).inflate(R.layout.multiplayer_result_table,null);
        LinearLayout resultsLayout = view.findViewById(R.id.results);
        int color = activity.getResources().getColor(R.color.yellow);

        // A 4 dp gap converted to pixels; dividers are half that thick with the full gap above and
        // below, so an 8 px gap gives a 4 px line.
        int marginPix = (int)ConvertHelper.convertDpToPixel(4f,activity);
        LinearLayout.LayoutParams lParContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lParDiv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginPix/2);
        lParDiv.setMargins(0, marginPix, 0, marginPix);
        for (Player player:players) {
            Typeface fontMain = Typeface.createFromAsset(activity.getAssets(), "fonts/zantroke.otf");
            Typeface fontNum = Typeface.createFromAsset(activity.getAssets(), "fonts/fancy.ttf");
            TextView tv = new TextView(activity);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,24f);
            // The rank comes from the player's position in the list, so the list must already be
            // sorted; the first entry reads "1. " followed by the name and cash.
            String line = String.valueOf(players.indexOf(player)+1)+
                    ". "+
                    player.getName()+
                    " "+
                    player.getStoredCash()+
                    "$";
            SpannableStringBuilder builder = new SpannableStringBuilder(line);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("",fontNum);
            // The numeral font covers characters 0 and 1, which for ranks 1 to 9 are the digit and
            // the period.
            builder.setSpan(typefaceSpan,0,2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            typefaceSpan = new CustomTypefaceSpan("",fontMain);
            builder.setSpan(typefaceSpan,2,line.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tv.setText(builder);
            resultsLayout.addView(tv,lParContent);
            // A divider follows every row except the last.
            if(players.indexOf(player)<players.size()-1){
                TextView divider = new TextView(activity);
                divider.setBackground(activity.getResources().getDrawable(R.drawable.horizontal_divider));
                resultsLayout.addView(divider,lParDiv);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.AlertDialogTheme));
        builder
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the button also dismisses the dialog, so both listeners fire;
                        // the isFinishing check makes finish run only once.
                        if(!activity.isFinishing())
                            activity.finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(!activity.isFinishing())
                            activity.finish();
                    }
                });

        AlertDialog alert = builder.create();
        // Window features must be requested before show().
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alert.show();
        // The transparent background is set after show(), once the window exists, so the layout's
        // own background shows through.
        if(alert.getWindow()!=null)
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

}//end of class
