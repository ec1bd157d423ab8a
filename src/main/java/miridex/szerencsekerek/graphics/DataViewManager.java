/*
 * Builds the round and money texts from string resources with String.format in the default locale,
 * and writes them into four views that the constructor finds once. All the change methods go
 * through setWithPulse, which returns early when the text is unchanged and otherwise restarts one
 * scale animation on that view.
 */
package miridex.szerencsekerek.graphics;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;

/**
 * The texts of userDataLayout: round counter, stored money, round money and the current player's
 * name. The init methods set a value silently; the change methods also give the view a short
 * pulse when the value differs from the shown one.
 */
public class DataViewManager {

    CustomActivity activity;
    TextView roundCountView;
    TextView storedMoneyView;
    TextView roundMoneyView;
    TextView playerNameView;

    public DataViewManager(CustomActivity activity) {
        this.activity = activity;
        roundCountView = activity.findViewById(R.id.roundCount);
        storedMoneyView = activity.findViewById(R.id.storedMoney);
        roundMoneyView = activity.findViewById(R.id.roundMoney);
        playerNameView = activity.findViewById(R.id.currentPlayerName);
    }

    public void initRoundCount(int totalRoundCount, int round) {
        roundCountView.setText(getRoundText(totalRoundCount, round));
    }

    public void changeRoundCount(int totalRoundCount, int round) {
        setWithPulse(roundCountView, getRoundText(totalRoundCount, round));
    }

    public void initStoredUserMoney(int money) {
        storedMoneyView.setText(getMoneyText(R.string.game_stored_money, money));
    }

    public void changeStoredUserMoney(int money) {
        setWithPulse(storedMoneyView, getMoneyText(R.string.game_stored_money, money));
    }

    public void initCurrentRoundUserMoney(int money) {
        roundMoneyView.setText(getMoneyText(R.string.game_round_money, money));
    }

    public void changeCurrentRoundUserMoney(int money) {
        setWithPulse(roundMoneyView, getMoneyText(R.string.game_round_money, money));
    }

    /**
     * The name line is hidden until a name is set (single player never sets one).
     */
    public void setCurrentPlayerName(String name) {
        playerNameView.setText(name);
        playerNameView.setVisibility(View.VISIBLE);
    }

    /**
     * Visibility is set before the comparison, so even an unchanged name becomes visible, although
     * it only pulses when it differs.
     */
    public void changeCurrentPlayerName(String name) {
        playerNameView.setVisibility(View.VISIBLE);
        setWithPulse(playerNameView, name);
    }

    /**
     * The format resource receives the current round first and the total second; for example,
     * round 2 of 5 passes (2, 5).
     */
    private String getRoundText(int totalRoundCount, int round) {
        return String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.game_round_count), round, totalRoundCount);
    }

    /**
     * formatRes chooses the stored or round label, and money is its only argument.
     */
    private String getMoneyText(int formatRes, int money) {
        return String.format(Locale.getDefault(),
                activity.getResources().getString(formatRes), money);
    }

    private void setWithPulse(final TextView view, String text) {
        // contentEquals compares against the view's current CharSequence, so an unchanged value
        // returns before any text or animation change.
        if (text.contentEquals(view.getText())) return;
        view.setText(text);
        // A running pulse is cancelled and the scale is reset to 1, so a second change that
        // arrives quickly starts from normal size and not from an enlarged view.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        // CycleInterpolator(0.5f) traces half a sine wave, so over 400 ms the scale goes from 1 to
        // 1.15 and back to 1, and the view ends at its normal size.
        view.animate()
                .scaleX(1.15f)
                .scaleY(1.15f)
                .setInterpolator(new CycleInterpolator(0.5f))
                .setDuration(400);
    }
}
