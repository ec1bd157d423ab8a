package miridex.szerencsekerek.graphics;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;

/**
 * Picker for the consonant that a spun value is played on. Child 0 of the grid is the label;
 * child i+1 is consonant i. There is no cancel key: once the wheel has given a value, a consonant
 * must be chosen (GameScreen closes it with cancel() only when time runs out).
 */
public class ConsonantChooserDialog extends LetterDialog implements View.OnClickListener {
    public interface ConsonantChooserListener {
        void onConsonantChosen(int index);
    }

    ConsonantChooserListener listener;
    Handler handler;
    CustomActivity activity;

    ArrayList<Integer> forbiddenConsonants;
    GridLayout grid;

    /**
     * The grid must have the label plus CONSONANT_COUNT children; otherwise getChildAt returns
     * null here.
     */
    public ConsonantChooserDialog(CustomActivity activity, ConsonantChooserListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        handler = activity.getHandler();
        forbiddenConsonants = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent; LetterDialog places it through getView().
        grid = (GridLayout) inflater.inflate(R.layout.consonants_card, null);

        for (int i = 0; i < activity.CONSONANT_COUNT; i++) {
            grid.getChildAt(i + 1).setOnClickListener(this);
        }
    }

    @Override
    protected View getView() {
        return grid;
    }

    /**
     * Closes the picker without choosing anything.
     */
    public void cancel() {
        // With a null callback, no consonant is reported to the listener.
        hide(null);
    }

    /**
     * Dims the consonants already chosen in this round (they ignore clicks), then shows the
     * picker. Dimming stays until onRestart.
     */
    public void show(ArrayList<Integer> chosenConsonantIndices) {
        for (Integer letter : chosenConsonantIndices) {
            if (!forbiddenConsonants.contains(letter)) {
                // The +1 skips the label at child 0, so consonant 3 is child 4.
                grid.getChildAt(letter + 1).setAlpha(0.5f);
                forbiddenConsonants.add(letter);
            }
        }
        super.show();
    }

    public void onRestart() {
        // Called between rounds; without it, last round's letters stay dimmed and refused.
        forbiddenConsonants.clear();
        for (int i = 0; i < activity.CONSONANT_COUNT; ++i) {
            grid.getChildAt(i + 1).setAlpha(1f);
        }
    }

    @Override
    public void onClick(final View view) {
        // Posted, so taps queued in one frame run one after another and see the flag already
        // cleared.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before hiding, so a second queued tap does nothing.
                if (!ConsonantChooserDialog.this.active || view.getAlpha() < 0.9f) {
                    return;
                }
                final int index = grid.indexOfChild(view) - 1;
                // The list is checked as well as the alpha: the list is the rule, and the dimming
                // only shows it.
                if (index < 0 || forbiddenConsonants.contains(index)) {
                    return;
                }
                ConsonantChooserDialog.this.active = false;

                hide(new Runnable() {
                    @Override
                    public void run() {
                        // The choice is passed through hide, so it is reported from hide's
                        // callback, not at the tap.
                        listener.onConsonantChosen(index);
                    }
                });
            }
        });
    }
}
