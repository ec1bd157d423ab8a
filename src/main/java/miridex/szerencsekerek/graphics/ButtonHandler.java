package miridex.szerencsekerek.graphics;

import android.view.View;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;

/**
 * The four action buttons under the board (spin, guess, buy vowel, give up). It shows and hides
 * them and forwards clicks; whether a click is acted on is the listener's decision.
 */
public class ButtonHandler implements View.OnClickListener {

    /**
     * Called at most once per press, since the press hides every button until setActive is called
     * again.
     */
    public interface ButtonListener {
        void onButtonClicked(GameScreen.ButtonType button);
    }

    ButtonListener listener;
    View spinButton;
    View guessButton;
    View buyVowelButton;
    View giveUpButton;

    /**
     * The layout must contain all four button ids; a missing one fails at setOnClickListener.
     */
    public ButtonHandler(CustomActivity activity, ButtonListener listener) {
        this.listener = listener;

        spinButton = activity.findViewById(R.id.spinButton);
        guessButton = activity.findViewById(R.id.guessButton);
        buyVowelButton = activity.findViewById(R.id.buyVowelButton);
        giveUpButton = activity.findViewById(R.id.giveUpButton);

        spinButton.setOnClickListener(this);
        guessButton.setOnClickListener(this);
        buyVowelButton.setOnClickListener(this);
        giveUpButton.setOnClickListener(this);

        // Nothing can be pressed until the game hands the turn to the player.
        setInactive();
    }

    /**
     * Shows the buttons the player may use now: spin only while a consonant can still be chosen,
     * buy vowel only when the player can afford one and one is left; guess and give up always.
     */
    public void setActive(boolean canChooseConsonant, boolean canBuyVowel) {
        setButtonState(spinButton, canChooseConsonant);
        setButtonState(buyVowelButton, canBuyVowel);
        setButtonState(guessButton, true);
        setButtonState(giveUpButton, true);
    }

    public void setInactive() {
        setButtonState(spinButton, false);
        setButtonState(buyVowelButton, false);
        setButtonState(guessButton, false);
        setButtonState(giveUpButton, false);
    }

    /**
     * Unavailable buttons are INVISIBLE rather than GONE, so the others keep their places.
     */
    private void setButtonState(View button, boolean active) {
        // Disabled as well as hidden, because onClick refuses a disabled view.
        button.setEnabled(active);
        int visibility = active ? View.VISIBLE : View.INVISIBLE;
        if (button.getVisibility() != visibility) {
            button.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view) {
        // Drops a click delivered after the button was already put away, such as the second of a
        // double tap.
        if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) return;
        // A press puts the buttons away; the game hands them back when the turn returns.
        setInactive();

        if (view == spinButton) {
            listener.onButtonClicked(GameScreen.ButtonType.SPIN);
        } else if (view == guessButton) {
            listener.onButtonClicked(GameScreen.ButtonType.GUESS);
        } else if (view == buyVowelButton) {
            listener.onButtonClicked(GameScreen.ButtonType.BUY_VOWEL);
        } else if (view == giveUpButton) {
            listener.onButtonClicked(GameScreen.ButtonType.GIVE_UP);
        }
    }
}
