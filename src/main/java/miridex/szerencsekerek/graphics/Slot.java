/*
 * Wraps one grid cell, a TextView picked by its index place, and keeps its state and the letter it
 * contributes to a guess. The plain setters change the state, text and colours at once. The spin
 * variants set the state at once and apply the visual change at the midpoint of a flip animation,
 * using runnables created once per slot. Because the state is updated first, board queries see the
 * new state while the flip is still running.
 */
package miridex.szerencsekerek.graphics;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;

public class Slot {
    /**
     * Public and read directly by PuzzleBoard to find the next slot to act on.
     */
    public SlotState slotState;
    public int place;
    /**
     * Holds the letter returned by getText; setHidden and setGuessAnticipating set it to "".
     */
    protected String text;
    public TextView myView;
    /**
     * These three runnables are reused for every flip of this slot, and their fields are written
     * just before each flip.
     */
    private Runnable setHiddenRunnable;
    private ShowCharacterRunnable showCharacterRunnable;
    private SetGuessRunnable setGuessRunnable;

    int lightGold;
    int primaryDark;
    int primary;

    public enum SlotState {
        HIDDEN,
        SHOWN,
        ANTICIPATING_GUESS,
        GUESS
    }

    static class ShowCharacterRunnable implements Runnable {
        Slot slot;
        String character;

        public ShowCharacterRunnable(Slot slot) {
            this.slot = slot;
            this.character = "";
        }

        @Override
        public void run() {
            slot.setShown(character);
        }
    }

    static class SetGuessRunnable implements Runnable {
        Slot slot;
        String guess;

        public SetGuessRunnable(Slot slot) {
            this.slot = slot;
            this.guess = "";
        }

        @Override
        public void run() {
            slot.setGuess(guess);
        }
    }

    public Slot(SlotState slotState, int place, GridLayout gridLayout, CustomActivity activity) {
        this.slotState = slotState;
        this.place = place;

        showCharacterRunnable = new ShowCharacterRunnable(this);
        setGuessRunnable = new SetGuessRunnable(this);
        setHiddenRunnable = new Runnable() {
            @Override
            public void run() {
                setHidden();
            }
        };

        lightGold = activity.getResources().getColor(R.color.gold_light);
        primaryDark = activity.getResources().getColor(R.color.colorPrimaryDark);
        primary = activity.getResources().getColor(R.color.colorPrimary);

        // place must be a valid child index of the grid.
        myView = (TextView) gridLayout.getChildAt(place);
    }

    public void setFontSize(int sizeSp) {
        // The value is applied in sp units.
        myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setGuess(final String guess) {
        // Leaves text as it is; setGuessSpin stores it before the flip.
        slotState = SlotState.GUESS;

        myView.setText(guess);
        myView.setBackgroundColor(lightGold);
        myView.setTextColor(Color.BLACK);
    }

    public void setShown(String text) {
        this.text = text;
        slotState = SlotState.SHOWN;

        myView.setText(text);
        myView.setBackgroundColor(Color.WHITE);
        myView.setTextColor(primaryDark);
        Log.d("DEBUG", "Showing " + myView.getText() + " text size " + myView.getTextSize() + " color " + myView.getTextColors().toString());
    }

    public String getText() {
        return text;
    }

    public void setGuessAnticipating() {
        text = "";
        slotState = SlotState.ANTICIPATING_GUESS;

        myView.setBackgroundColor(lightGold);
        myView.setTextColor(Color.DKGRAY);
        // Shows "?" while text stays "", so this slot adds nothing to a joined guess.
        myView.setText("?");
    }

    public void setHidden() {
        text = "";
        slotState = SlotState.HIDDEN;

        myView.setText("");
        myView.setBackgroundColor(primary);
    }

    public void setHiddenSpin() {
        slotState = SlotState.HIDDEN;

        doSpin(setHiddenRunnable);
    }

    public void setGuessSpin(String text) {
        slotState = SlotState.GUESS;
        // The text is stored before the flip so that a guess read in the same call already
        // includes this letter.
        this.text = text;

        setGuessRunnable.guess = text;
        doSpin(setGuessRunnable);
    }

    public void setShownSpin(String character) {
        // Unlike setGuessSpin, text is only set when the flip's midpoint calls setShown.
        slotState = SlotState.SHOWN;

        showCharacterRunnable.character = character;
        doSpin(showCharacterRunnable);
    }


    // flips the slot closed, runs the action, then flips it open again
    private void doSpin(Runnable action) {

        // Each half of the flip lasts 125 ms, and the content changes at scale 0 so the switch
        // itself is never visible.
        myView.animate()
                .scaleX(0F)
                .setDuration(125)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (action != null)
                            action.run();

                        myView.animate()
                                .scaleX(1F)
                                .setDuration(125);
                    }
                });
    }


}
