/*
 * Turns other players' moves into one status card: each public on... method formats a localized
 * message, picks an icon glyph and sometimes a sound, and passes them to show. show fills the card
 * and either fades it in or, when it is already fully visible, pulses its scale so the new text is
 * noticed; onRoundEnded and onNewRound both fade it out through hide. The card and its two text
 * views are made once in the constructor and reused for every event. Both show and hide cancel any
 * running animation first, so the latest call decides the card's final state.
 */
package miridex.szerencsekerek.online_game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.sound.SoundType;

/**
 * Shows what the player on turn does in another client, in a card of its own over the board
 * (R.id.onlineOverlay). The card stays until the turn passes or the puzzle ends.
 */
public class OnlineGraphicsManager {

    // Font Awesome code points (the placeholder icon font shows them as boxes).
    static final String ICON_TURN = "\uf007";
    static final String ICON_SPIN = "\uf2f1";
    static final String ICON_MONEY = "\uf51e";
    static final String ICON_BANKRUPT = "\uf54c";
    static final String ICON_PASS = "\uf04e";
    static final String ICON_FREE_SPIN = "\uf2f9";
    static final String ICON_LETTER = "\uf031";
    static final String ICON_VOWEL = "\uf07a";
    static final String ICON_GUESS = "\uf0eb";
    static final String ICON_GOOD = "\uf00c";
    static final String ICON_BAD = "\uf00d";
    static final String ICON_GIVE_UP = "\uf024";
    static final String ICON_READY = "\uf091";

    /**
     * The card and its icon and message views, created once and reused for every event.
     */
    OnlineGameActivity activity;
    View infoView;
    TextView iconView, textView;

    /**
     * Needs R.id.onlineOverlay in the activity's layout; the card is added to it once here.
     */
    public OnlineGraphicsManager(OnlineGameActivity activity) {
        this.activity = activity;
        ViewGroup parent = activity.findViewById(R.id.onlineOverlay);
        infoView = LayoutInflater.from(activity).inflate(R.layout.online_opponent_info, parent, false);
        parent.addView(infoView);
        iconView = infoView.findViewById(R.id.opponentInfoIcon);
        textView = infoView.findViewById(R.id.opponentInfoText);
    }

    public void onRoundStarted(String name) {
        show(ICON_TURN, getString(R.string.online_opponent_turn, name), null);
    }

    public void onSpinStarted(String name) {
        show(ICON_SPIN, getString(R.string.online_opponent_spinning, name), SoundType.WHEEL_TURN);
    }

    /**
     * wheelValue as Wheel.getValue gives it: -1 bankrupt, -2 pass, -3 extra spin, else cash.
     */
    public void onSpinEnded(String name, int wheelValue) {
        // Compared against Wheel's constants; any other value is taken as a cash amount and put
        // into the message.
        if (wheelValue == Wheel.BANKRUPT)
            show(ICON_BANKRUPT, getString(R.string.online_opponent_bankrupt, name), SoundType.BANKRUPT);
        else if (wheelValue == Wheel.PASS)
            show(ICON_PASS, getString(R.string.online_opponent_pass, name), SoundType.PASS);
        else if (wheelValue == Wheel.TOKEN)
            show(ICON_FREE_SPIN, getString(R.string.online_opponent_free_spin, name), SoundType.FREE_SPIN);
        else
            show(ICON_MONEY, getString(R.string.online_opponent_spun_value, name, wheelValue), SoundType.WHEEL_RESULT);
    }

    public void onConsonantChosen(String name, String letter, int count) {
        // A count above zero means the consonant is in the puzzle and gets the present sound; zero
        // gets the not-present sound.
        show(ICON_LETTER, getString(R.string.online_opponent_consonant, name, letter, count),
                count > 0 ? SoundType.CONSONANT_PRESENT : SoundType.LETTER_NOT_PRESENT);
    }

    public void onStartBuyVowel(String name) {
        show(ICON_VOWEL, getString(R.string.online_opponent_buying_vowel, name), null);
    }

    public void onVowelBought(String name, String letter, int count) {
        // Same rule as for consonants, with the vowel-present sound.
        show(ICON_VOWEL, getString(R.string.online_opponent_vowel, name, letter, count),
                count > 0 ? SoundType.VOWEL_PRESENT : SoundType.LETTER_NOT_PRESENT);
    }

    public void onStartGuess(String name) {
        show(ICON_GUESS, getString(R.string.online_opponent_guessing, name), null);
    }

    /**
     * The game screen plays the sound and shows the solution.
     */
    public void onGoodGuess(String name) {
        show(ICON_GOOD, getString(R.string.online_opponent_good_guess, name), null);
    }

    /**
     * pattern: the wrong guess cut into the puzzle's words.
     */
    public void onBadGuess(String name, String pattern) {
        show(ICON_BAD, getString(R.string.online_opponent_bad_guess, name, pattern), SoundType.WRONG_SOLUTION);
    }

    public void onGiveUp(String name) {
        show(ICON_GIVE_UP, getString(R.string.online_opponent_gave_up, name), SoundType.GIVE_UP);
    }

    public void onFreeRoundTokenUsed(String name) {
        show(ICON_FREE_SPIN, getString(R.string.online_opponent_used_token, name), SoundType.FREE_SPIN_USE);
    }

    public void onReady(String name) {
        show(ICON_READY, getString(R.string.online_opponent_ready, name), SoundType.GOOD_SOLUTION);
    }

    public void onRoundEnded() {
        hide();
    }

    public void onNewRound() {
        hide();
    }

    private String getString(int resId, Object... args) {
        // Formats with the default locale, so the resource strings carry the placeholders for the
        // arguments.
        return String.format(Locale.getDefault(), activity.getResources().getString(resId), args);
    }

    private void show(String icon, String text, SoundType sound) {
        // Once the activity is finishing, neither the sound nor the card changes.
        if (activity.isFinishing()) return;
        if (sound != null) activity.playSound(sound);
        iconView.setText(icon);
        textView.setText(text);

        // Cancelling also drops a running hide's end action, which runs only when an animation
        // ends normally, so a card shown during a fade-out is not made invisible afterwards.
        infoView.animate().cancel();
        infoView.setVisibility(View.VISIBLE);
        // A card that is hidden, or part-way through fading in or out, goes back to full opacity.
        if (infoView.getAlpha() < 1f) {
            infoView.animate().alpha(1f).setDuration(150);
        } else {
            // Already shown: a short pulse marks the new text.
            infoView.setScaleX(1f);
            infoView.setScaleY(1f);
            // Scale was set back to 1 just before, so a pulse that was cut off starts again from
            // normal size: up to 1.05 over 120 ms, then back down over 120 ms.
            infoView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(120).withEndAction(new Runnable() {
                @Override
                public void run() {
                    infoView.animate().scaleX(1f).scaleY(1f).setDuration(120);
                }
            });
        }
    }

    private void hide() {
        // Returns early when already hidden, so onRoundEnded followed by onNewRound fades the card
        // only once.
        if (infoView.getVisibility() != View.VISIBLE) return;
        infoView.animate().cancel();
        infoView.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Runs only if the fade completes; it hides the card and undoes any leftover pulse
                // scale so the next show starts at normal size.
                infoView.setVisibility(View.INVISIBLE);
                infoView.setScaleX(1f);
                infoView.setScaleY(1f);
            }
        });
    }
}
