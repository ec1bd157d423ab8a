/*
 * Shows a grid of vowel cards that a player taps to buy a vowel or to back out, and reports the
 * choice to a VowelBuyListener. Grid child i + 1 is vowel index i, and the child after the last
 * vowel is the cancel card. show dims vowels already taken, and onClick ignores dimmed cards. The
 * inherited active flag makes a burst of taps yield only one result. onRestart clears the dimming
 * for a new game.
 */
package miridex.szerencsekerek.graphics;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;

public class VowelBuyerDialog extends LetterDialog implements View.OnClickListener {
    public interface VowelBuyListener {
        void onVowelBought(final int index);
        void onVowelDialogCancelled();
    }

    VowelBuyListener listener;
    Handler handler;
    CustomActivity activity;

    ArrayList<Integer> forbiddenVowels;
    GridLayout grid;

    public VowelBuyerDialog(CustomActivity activity, VowelBuyListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        handler = activity.getHandler();
        forbiddenVowels = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(activity);
        grid = (GridLayout) inflater.inflate(R.layout.vowels_card, null);

        // Wires children 1 through VOWEL_COUNT + 1, which are the vowels plus the cancel card.
        // Child 0 is left without a listener.
        for (int i = 0; i < activity.VOWEL_COUNT + 1; i++) {
            grid.getChildAt(i + 1).setOnClickListener(this);
        }
    }

    public void onBackPressed() {
        hide(new Runnable() {
            @Override
            public void run() {
                listener.onVowelDialogCancelled();
            }
        });
    }

    @Override
    protected View getView() {
        return grid;
    }

    public void cancel() {
        hide(null);
    }

    /**
     * Only adds to the taken set, so letters from earlier calls stay dimmed until onRestart. For
     * example, index 2 dims child 3.
     */
    public void show(Iterable<Integer> forbiddenLettersIndices) {
        for (final Integer letter : forbiddenLettersIndices) {
            if (!forbiddenVowels.contains(letter)) {
                // The 0.5 alpha is also the marker that onClick tests against its 0.9 threshold.
                grid.getChildAt(letter+1).setAlpha(0.5f);
                forbiddenVowels.add(letter);
            }
        }
        super.show();
    }

    public void onRestart() {
        forbiddenVowels.clear();
        // Restores only the VOWEL_COUNT vowel cards, since the cancel card is never dimmed.
        for (int i = 0; i < activity.VOWEL_COUNT; ++i) {
            grid.getChildAt(i + 1).setAlpha(1f);
        }
    }

    @Override
    public void onClick(final View view) {
        // Runs on the activity's handler, so taps are handled one at a time in order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first accepted tap clears active. Later taps queued before the dialog closes
                // then return here, so the listener hears only one result.
                if (!VowelBuyerDialog.this.active || view.getAlpha() < 0.9f) {
                    return;
                }
                VowelBuyerDialog.this.active = false;
                // Child index minus one gives the vowel index. An index equal to VOWEL_COUNT means
                // the last child, the cancel card, was tapped.
                final int index = grid.indexOfChild(view) - 1;

                hide(new Runnable() {
                    @Override
                    public void run() {
                        if (index == activity.VOWEL_COUNT) {
                            listener.onVowelDialogCancelled();
                        }
                        else {
                            listener.onVowelBought(index);
                        }
                    }
                });
            }
        });
    }
}
