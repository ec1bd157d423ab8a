/*
 * Keeps a horizontal row of player cards, one TextView per player, added in player order so that a
 * child's index matches the player index callers pass in. formerActiveTextView tracks the
 * highlighted card. onNextPlayer swaps the active and inactive styles, refreshes the text and
 * scrolls the new card into view. Three spin-again slot views mirror the active player's spin
 * count. A full-screen next-player overlay and a spin-or-pass AlertDialog report the user's choice
 * back through MultiplayerListener. The dialog is also registered with the activity while it is
 * showing.
 */
package miridex.szerencsekerek.graphics;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.logic.game.Player;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.util.CustomTitle;
import miridex.szerencsekerek.util.CustomTypefaceSpan;

public class MultiplayerManager implements View.OnClickListener {

    /**
     * Overlay text and background of the next-player prompt; the background starts transparent so
     * its fade-in begins from alpha 0.
     */
    TextView nextPlayerDialogTextView;
    LinearLayout nextPlayerDialogBackground;
    CustomActivity activity;
    LinearLayout playersLayout;
    HorizontalScrollView playersScroll;
    View[] spinAgainSlots;
    AlertDialog dialog;
    /**
     * The card currently styled as active, or null after it is removed or when the requested index
     * has no card.
     */
    TextView formerActiveTextView;
    /**
     * Sizes in pixels, fixed once in the constructor and shared by every card.
     */
    int padding, margin, viewHeight, textViewWidth;
    MultiplayerListener listener;

    static final int ACTIVE_PLAYER_BACKGROUND = R.drawable.other_player_bg_active;
    static final int ACTIVE_PLAYER_TEXT_COLOR = R.color.dkblue;
    static final int INACTIVE_PLAYER_BACKGROUND = R.drawable.other_player_bg;
    static final int INACTIVE_PLAYER_TEXT_COLOR = R.color.gold_middle;

    public MultiplayerManager(CustomActivity caller, MultiplayerListener listener) {
        this.activity = caller;
        this.listener = listener;
        nextPlayerDialogBackground = caller.findViewById(R.id.nextPlayerDialogBackground);
        if(nextPlayerDialogBackground != null) nextPlayerDialogBackground.setAlpha(0);
        nextPlayerDialogTextView = caller.findViewById(R.id.nextPlayerDialog);
        playersScroll = caller.findViewById(R.id.multiplayerScroll);
        playersScroll.setSmoothScrollingEnabled(true);
        playersLayout = caller.findViewById(R.id.multiplayerLayout);
        spinAgainSlots = new View[3];
        spinAgainSlots[0] = caller.findViewById(R.id.spinAgainSlot0);
        spinAgainSlots[1] = caller.findViewById(R.id.spinAgainSlot1);
        spinAgainSlots[2] = caller.findViewById(R.id.spinAgainSlot2);
        padding = (int) ConvertHelper.convertDpToPixel(4, caller);
        margin = padding / 2;
        // Cards are 12% of the screen height, and four times that wide in landscape or twice in
        // portrait. For example, a 1000 px screen gives viewHeight 120 and a width of 480 or 240
        // px.
        viewHeight = (int) (caller.getScreenHeight() * 0.12);
        textViewWidth = (caller.isLandscape() ? viewHeight * 4 : viewHeight * 2);
    }

    /**
     * Appends one card per player to whatever the layout already holds, so it expects an empty
     * layout if card indexes are to match player indexes. An out-of-range activePlayer leaves
     * formerActiveTextView null.
     */
    public void initPlayers(ArrayList<Player> players, int activePlayer) {
        for (int i = 0, j = players.size(); i < j; i++) {
            Player player = players.get(i);
            TextView tv;
            if(i == activePlayer) tv = getActivePlayerView(player.getName(),
                                                   player.getStoredCash(),
                                                   player.getRoundCash(),
                                                   player.getTokenCount());
            else tv = getPlayerView(player.getName(),
                                    player.getStoredCash(),
                                    player.getRoundCash(),
                                    player.getTokenCount());
            if(tv != null) playersLayout.addView(tv, getParams());
        }
        formerActiveTextView = (TextView) playersLayout.getChildAt(activePlayer);
    }

    public void removePlayer(int player) {
        // An index of -1 or one without a card is ignored. Cards after the removed one shift down
        // by one index, so callers must use the new indexes from then on.
        if(player != -1 && playersLayout.getChildAt(player) != null){
            // Clearing the reference keeps onNextPlayer from restyling a card that is no longer in
            // the layout.
            if(playersLayout.getChildAt(player) == formerActiveTextView) formerActiveTextView = null;
            playersLayout.removeViewAt(player);
        }
    }

    private LinearLayout.LayoutParams getParams() {
        // Fixed width and full height, with half the padding as margin on each side, so the cards
        // are spaced evenly in the scroll row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(textViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, 0, margin, 0);
        return lp;
    }

    /**
     * Returns a bordered, outfitted TextView for a non-active player
     * @param playerName The player's name
     * @param storedCash The player's stored cash
     * @param roundCash The player's round cash
     * @param spins How many free spins the player has
     * @return A fully outfitted TextView representing a non-active player
     */
    private TextView getPlayerView(String playerName, int storedCash, int roundCash, int spins) {
        return getTextView(INACTIVE_PLAYER_TEXT_COLOR, INACTIVE_PLAYER_BACKGROUND, playerName, storedCash, roundCash, spins);
    }

    /**
     * Returns a bordered, outfitted TextView for the active player
     * @param playerName The player's name
     * @param storedCash The player's stored cash
     * @param roundCash The player's round cash
     * @param spins How many free spins the player has
     * @return A fully outfitted TextView representing the active player
     */
    private TextView getActivePlayerView(String playerName, int storedCash, int roundCash, int spins) {
       return getTextView(ACTIVE_PLAYER_TEXT_COLOR, ACTIVE_PLAYER_BACKGROUND, playerName, storedCash, roundCash, spins);
    }

    /**
     * @return TextView or null (if activity is null)
     */
    private TextView getTextView(int textColorResource, int backgroundResource, String playerName, int storedCash, int roundCash, int spins) {
        // Returns null only without an activity; initPlayers then skips adding that card.
        if(activity == null) return null;
        TextView tv = new AppCompatTextView(activity);
        tv.setText(getNameText(playerName, storedCash, roundCash, spins));
        tv.setTextColor(activity.getResources().getColor(textColorResource));
        // Uniform auto-size shrinks the multi-line text to fit the fixed card size.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding, padding, padding, padding);
        tv.setBackground(activity.getResources().getDrawable(backgroundResource));
        return tv;
    }

    /**
     * Builds the card text as name, stored money, round money and optional spin icons, each money
     * part opening with an icon glyph. It loads both typefaces from assets on every call. The
     * spans alternate between the fonts: for "Anna" with 100 stored, 50 round and 2 spins in
     * portrait, zantroke covers 0 to 5, the icon font 5 to 6, zantroke 6 to 12, the icon font 12
     * to 13, zantroke 13 to 17 and the icon font 17 to 20.
     */
    private SpannableStringBuilder getNameText(String playerName, int storedCash, int roundCash, int spins){
        if(activity == null) return null;
        Typeface iconFont = Typeface.createFromAsset(activity.getAssets(), "fonts/icon_filled.ttf");
        Typeface zantroke = Typeface.createFromAsset(activity.getAssets(), "fonts/zantroke.otf");
        String name = playerName + "\n";
        String roundMoneyText = "\uf51e " + getMoneyString(roundCash);
        String freeSpins = getFreeSpinsString(spins);
        // In landscape a space keeps stored and round money on one line; in portrait a newline
        // splits them.
        String storedMoneyText = "\uf53d " + getMoneyString(storedCash) + (activity.isLandscape() ? " " : "\n");
        String viewText = name
                + storedMoneyText
                + roundMoneyText + freeSpins;
        SpannableStringBuilder ssb = new SpannableStringBuilder(viewText);
        // icon glyphs use the icon font, the rest of the text uses zantroke
        int lastIndex = name.length();
        ssb.setSpan(new CustomTypefaceSpan("", zantroke), 0, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new CustomTypefaceSpan("", iconFont), lastIndex, lastIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        lastIndex += 1;
        ssb.setSpan(new CustomTypefaceSpan("", zantroke), lastIndex, lastIndex + storedMoneyText.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        lastIndex += storedMoneyText.length() - 1;
        ssb.setSpan(new CustomTypefaceSpan("", iconFont), lastIndex, lastIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        lastIndex += 1;
        ssb.setSpan(new CustomTypefaceSpan("", zantroke), lastIndex, lastIndex + roundMoneyText.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        lastIndex += roundMoneyText.length() - 1;
        // With no spins, freeSpins is empty and no span is added. Otherwise the span includes the
        // leading space.
        if(!freeSpins.equals("")) ssb.setSpan(new CustomTypefaceSpan("", iconFont), lastIndex, lastIndex + freeSpins.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    public void onPlayerGetInactive(int player) {
        if(playersLayout != null && playersLayout.getChildAt(player) != null) {
            // A dimmed card stays in place at 0.4 alpha until onNewRound sets every card back to
            // full opacity.
            playersLayout.getChildAt(player).setAlpha(0.4f);
        }
    }

    public void onNewRound(){
        for (int i = 0; i < playersLayout.getChildCount(); i++) {
            playersLayout.getChildAt(i).setAlpha(1);
        }
    }

    private String getFreeSpinsString(int spins) {
        // Zero gives an empty string; otherwise a space followed by one glyph per spin, so 2 spins
        // give three characters.
        if(spins == 0) return "";
        StringBuilder spinsStr = new StringBuilder(" ");
        for (int i = 0; i < spins; i++) {
            spinsStr.append("\uf140");
        }
        return spinsStr.toString();
    }

    private String getMoneyString(int money) {
        // For example, 150 becomes "150$".
        return String.valueOf(money) + "$";
    }

    private void setViewVisibility(View view, int visibility) {
        // Skips the call when the view is already in the requested state.
        if(view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public void setActivePlayerSpinSlots(int playerSpins){
        // The slots fill from the first one, one per spin. Values outside 0 to 3 match no case and
        // leave the slots as they were.
        switch (playerSpins) {
            case 0:
                setViewVisibility(spinAgainSlots[0], View.INVISIBLE);
                setViewVisibility(spinAgainSlots[1], View.INVISIBLE);
                setViewVisibility(spinAgainSlots[2], View.INVISIBLE);
                break;
            case 1:
                setViewVisibility(spinAgainSlots[0], View.VISIBLE);
                setViewVisibility(spinAgainSlots[1], View.INVISIBLE);
                setViewVisibility(spinAgainSlots[2], View.INVISIBLE);
                break;
            case 2:
                setViewVisibility(spinAgainSlots[0], View.VISIBLE);
                setViewVisibility(spinAgainSlots[1], View.VISIBLE);
                setViewVisibility(spinAgainSlots[2], View.INVISIBLE);
                break;
            case 3:
                setViewVisibility(spinAgainSlots[0], View.VISIBLE);
                setViewVisibility(spinAgainSlots[1], View.VISIBLE);
                setViewVisibility(spinAgainSlots[2], View.VISIBLE);
                break;
        }
    }

    private CharSequence getText(Player player) {
        return getNameText(player.getName(), player.getStoredCash(), player.getRoundCash(), player.getTokenCount());
    }

    public void showSpinAgainOrPassDialog() {
        if(activity == null) return;
        // Not cancelable, so back or an outside tap cannot close it: the user must press spin
        // again or pass, unless onUserOutOfTime dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogThemeGame));
        builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.spinOrPass, 18, "\uf059"))
                .setMessage(R.string.spinOrPassMessage)
                .setPositiveButton(R.string.spinOrPassSpinAgainButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSpinAgain();
                    }
                })
                .setNeutralButton(R.string.spinOrPassPassButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPass();
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both references are cleared on any dismissal, whether from a button or
                        // from onUserOutOfTime.
                        MultiplayerManager.this.dialog = null;
                        activity.setCurrentDialog(null);
                    }
                });
        dialog = builder.create();
        activity.setCurrentDialog(dialog);
        dialog.show();
    }

    public void showNextPlayerDialog(String nextPlayer) {
        if(activity == null) return;
        String text = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.nextPlayerText), nextPlayer);
        nextPlayerDialogTextView.setText(text);
        nextPlayerDialogBackground.setVisibility(View.VISIBLE);
        // The click listener is attached only after the 250 ms fade-in ends, so taps during the
        // fade are ignored.
        nextPlayerDialogBackground.animate().setDuration(250).alpha(1)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        nextPlayerDialogBackground.setOnClickListener(MultiplayerManager.this);
                    }
                });
    }

    public void reloadPlayerText(int player, Player p){
        // Updates only the text; active or inactive styling stays as it is.
        if(playersLayout.getChildAt(player) != null) {
            ((TextView) playersLayout.getChildAt(player)).setText(getText(p));
        }
    }

    public void onUserOutOfTime() {
        // Dismissing runs the dismiss listener but neither button callback, so neither onSpinAgain
        // nor onPass is reported.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public void onNextPlayer(int player, Player actualPlayer, boolean useSpinDots) {
        if(activity == null) return;
        // get formerActiveTextView back to normal
        if(formerActiveTextView != null) {
            formerActiveTextView.setTextColor(activity.getResources().getColor(INACTIVE_PLAYER_TEXT_COLOR));
            formerActiveTextView.setBackground(activity.getResources().getDrawable(INACTIVE_PLAYER_BACKGROUND));
        }
        // The slot views show the new active player's spin count only when the caller asks for it.
        if(useSpinDots) setActivePlayerSpinSlots(actualPlayer.getTokenCount());
        formerActiveTextView = (TextView) playersLayout.getChildAt(player);
        if(formerActiveTextView == null) return;
        formerActiveTextView.setText(getText(actualPlayer));
        formerActiveTextView.setTextColor(activity.getResources().getColor(ACTIVE_PLAYER_TEXT_COLOR));
        formerActiveTextView.setBackground(activity.getResources().getDrawable(ACTIVE_PLAYER_BACKGROUND));
        scrollToView(formerActiveTextView);
    }

    @Override
    public void onClick(View v) {
        if(v == nextPlayerDialogBackground){
            // The listener is removed before the fade-out, so a second tap cannot call
            // onNextPlayerDialogClicked twice. The listener is told only after the overlay is
            // gone.
            nextPlayerDialogBackground.setOnClickListener(null);
            nextPlayerDialogBackground.animate().alpha(0).setDuration(250)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            nextPlayerDialogBackground.setVisibility(View.GONE);
                            listener.onNextPlayerDialogClicked();
                        }
                    });
        }
    }

    /**
     * Receives the user's choices: the two dialog buttons and the tap that closes the next-player
     * overlay.
     */
    public interface MultiplayerListener{
        void onSpinAgain();
        void onPass();
        void onNextPlayerDialogClicked();
    }

    private void scrollToView(View view){
        // The rectangle is in the card's own coordinates. Parents such as the HorizontalScrollView
        // scroll to show it, and the false flag lets that scroll animate instead of jumping.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), false);
    }

}
