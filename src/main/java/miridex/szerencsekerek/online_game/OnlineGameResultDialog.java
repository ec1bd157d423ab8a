package miridex.szerencsekerek.online_game;

import android.content.DialogInterface;
import android.graphics.Typeface;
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
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.util.TypeFaces;

/**
 * The end of an online game: the ranking with the user's line marked, the points the user got,
 * and a choice between chatting with those still there and leaving.
 */
public class OnlineGameResultDialog {

    /**
     * orderedPlayers: the winner first. endedNormally is false when the game ended because
     * everybody else had left.
     */
    public static void show(final OnlineGameActivity activity, ArrayList<Player> orderedPlayers, Player user, boolean endedNormally) {
        if (activity.isFinishing()) return;

        View view = LayoutInflater.from(activity).inflate(R.layout.online_game_result, null);
        // Compared by reference: user must be the same object as its entry in orderedPlayers. An
        // empty list means nobody won.
        boolean userWon = !orderedPlayers.isEmpty() && orderedPlayers.get(0) == user;

        TextView title = view.findViewById(R.id.onlineResultTitle);
        title.setText(userWon ? R.string.online_result_title_won : R.string.online_result_title);
        view.findViewById(R.id.onlineResultMessage).setVisibility(endedNormally ? View.GONE : View.VISIBLE);

        LinearLayout results = view.findViewById(R.id.onlineResults);
        Typeface font = TypeFaces.getTypeFace(activity, "fonts/zantroke.otf");
        int padding = (int) ConvertHelper.convertDpToPixel(6f, activity);
        for (int i = 0; i < orderedPlayers.size(); i++) {
            Player player = orderedPlayers.get(i);
            TextView line = new TextView(activity);
            // For example "1. Ann 1500$".
            line.setText(String.format(Locale.getDefault(), "%d. %s %d$", i + 1, player.getName(), player.getStoredCash()));
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
            line.setPadding(padding, padding / 2, padding, padding / 2);
            // Without the font the default typeface stays.
            if (font != null) line.setTypeface(font);
            if (player == user) {
                line.setTextColor(activity.getResources().getColor(R.color.gold_light));
                line.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                line.setTypeface(line.getTypeface(), Typeface.BOLD);
            } else
                line.setTextColor(activity.getResources().getColor(R.color.yellow));
            results.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The same rule as OnlineGameActivity.onGameEnded: the winner gets double.
        int points = userWon ? user.getStoredCash() * 2 : user.getStoredCash();
        TextView pointsView = view.findViewById(R.id.onlineResultPoints);
        pointsView.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.online_result_points), points));

        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogThemeGame))
                .setView(view)
                .create();
        // Window features must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back leaves the game as the exit button does; a stray tap beside the dialog does not.
        dialog.setCanceledOnTouchOutside(false);

        // Set when the user goes on to the chat; any other way of closing leaves the game.
        final boolean[] toChat = {false};
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Skipped if the activity is already finishing, so the ad and finish run only
                // once.
                if (!toChat[0] && !activity.isFinishing()) {
                    activity.showInterstitialAd();
                    activity.finish();
                }
            }
        });

        View chatButton = view.findViewById(R.id.onlineResultChatButton);
        // Chatting needs somebody else still in the room.
        chatButton.setVisibility(activity.getOnlinePlayersCount() > 1 ? View.VISIBLE : View.GONE);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss, because dismiss runs the listener above, which would
                // otherwise leave the game.
                toChat[0] = true;
                activity.setCurrentDialog(null);
                dialog.dismiss();
                activity.onUserWantsToChat();
            }
        });
        view.findViewById(R.id.onlineResultExitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is done by the dismiss listener, the same as for Back.
                dialog.dismiss();
            }
        });

        // Registered before show.
        activity.setCurrentDialog(dialog);
        dialog.show();
    }
}
