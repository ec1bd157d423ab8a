/*
 * Lays out a puzzle's characters on a 13-column, 4-row grid of TextViews and drives letter reveals
 * and solution guessing on it. showPuzzle splits the words into rows with getRows, centres each
 * row and creates one Slot per character, so slots[i] always pairs with puzzle.getCharAt(i). To
 * enter a guess, anticipateNextGuess marks the first hidden slot, showGuess fills it and moves on,
 * and once no hidden slot remains the listener receives the joined text of every slot.
 * removeLastGuess steps this back, and onRestart clears the grid and both references, which makes
 * hasPuzzle false.
 */
package miridex.szerencsekerek.graphics;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.logic.game.Puzzle;
import miridex.szerencsekerek.util.ButtonPulse;
import miridex.szerencsekerek.util.ConvertHelper;

public class PuzzleBoard {

    /**
     * Receives the concatenated text of all slots once every slot is either shown or guessed.
     */
    public interface PuzzleBoardListener {
        void onGuessReady(String guess);
    }

    PuzzleBoardListener puzzleBoardListener;
    Runnable setFontSizeRunnable;
    /**
     * Static, so its value is shared by every board; each new board resets it to 0.
     */
    static int fontSizePx;
    GridLayout puzzleBoard;
    /**
     * Holds one entry per puzzle character in reading order, so index i matches
     * currentPuzzle.getCharAt(i). It is null until showPuzzle and again after onRestart.
     */
    Slot[] slots;
    TextView puzzleType;
    TextView showPrizeRight;
    TextView showPrizeLeft;
    /**
     * Holds 28dp in pixels: onRestart moves the type label up by this amount and showPuzzle
     * animates it back down to 0.
     */
    int typeTextTranslation;
    Puzzle currentPuzzle;
    CustomActivity activity;
    Resources resources;
    Handler handler;
    public static final int COLUMN_COUNT = 13;
    public static final int MIDDLE_COLUMN = 6;
    public static final int ROW_COUNT = 4;

    int padding;


    public PuzzleBoard(CustomActivity activity, PuzzleBoardListener puzzleBoardListener) {
        this.activity = activity;
        this.handler = activity.getHandler();
        this.resources = activity.getResources();
        fontSizePx = 0;
        padding = (int) ConvertHelper.convertDpToPixel(2f, activity);

        this.puzzleBoardListener = puzzleBoardListener;
        puzzleBoard = activity.findViewById(R.id.puzzleGrid);
        puzzleType = activity.findViewById(R.id.puzzleType);
        showPrizeRight = activity.findViewById(R.id.showPrizeRight);
        showPrizeLeft = activity.findViewById(R.id.showPrizeLeft);

        typeTextTranslation = (int) ConvertHelper.convertDpToPixel(28F, activity);
    }


    private void postSetSizeRunnable() {
        handler.postDelayed(setFontSizeRunnable, 200);
    }


    private void setFontSizePx(int sizePx) {
        fontSizePx = sizePx;

        for (Slot slot : slots) {
            slot.setFontSize(fontSizePx);
        }

    }

    /**
     * Greedily packs words into rows of COLUMN_COUNT places. currentRow.size() counts the words
     * already in the row, so it stands in for the spaces they need. Example: "ABCDE" then "FGHIJK"
     * gives 11 letters against 13 - 1 = 12 places, so both fit. With no words, one empty row is
     * returned.
     */
    public static ArrayList<ArrayList<String>> getRows(Puzzle puzzle) {
        String[] words = puzzle.getWords();
        ArrayList<ArrayList<String>> words2D = new ArrayList<>();
        ArrayList<String> currentRow = new ArrayList<>();
        int wordPlaceCount = 0;
        for (String word : words) {
            int wordLength = word.length();
            wordPlaceCount += wordLength;
            // letters so far plus one space between each word must fit in a row
            if (wordPlaceCount <= COLUMN_COUNT - currentRow.size()) {
                currentRow.add(word);
            } else {
                // Copy before clearing, since currentRow is reused for the next row.
                words2D.add(new ArrayList<>(currentRow));
                currentRow.clear();
                currentRow.add(word);
                wordPlaceCount = wordLength;
            }
        }
        // The last row is added without copying because currentRow is not reused after the loop.
        words2D.add(currentRow);

        return words2D;
    }

    public void showSolution() {
        if (slots == null) return;

        // Reveals every slot not yet shown, without the flip animation, so guessed and hidden
        // slots both end up showing the real letter.
        for (int i = 0; i < slots.length; i++) {
            Slot slot = slots[i];
            if (slot.slotState != Slot.SlotState.SHOWN) {
                slot.setShown((currentPuzzle.getCharAt(i)).toUpperCase());
            }
        }

        // After 375 ms the board's scale swings around 1 by up to 0.05 in two sine cycles over
        // 1500 ms and ends back at its normal size.
        puzzleBoard.postDelayed(new Runnable() {
            @Override
            public void run() {
                puzzleBoard.animate()
                        .scaleX(1.05F)
                        .scaleY(1.05F)
                        .setDuration(1500)
                        .setInterpolator(new CycleInterpolator(2f));
            }
        }, 375);
    }

    public void onRestart() {
        if (activity == null) return;

        // Clearing both references makes hasPuzzle false, so showCharacter does nothing until the
        // next showPuzzle.
        slots = null;
        currentPuzzle = null;
        puzzleType.setTranslationY(-typeTextTranslation);

        hideShownPrizes();

        // Resets every child of the grid, not only the cells the last puzzle used.
        int color = activity.getResources().getColor(R.color.light_gray);
        for (int i = 0, childCount = puzzleBoard.getChildCount(); i < childCount; i++) {
            TextView view = (TextView) puzzleBoard.getChildAt(i);
            view.setBackgroundColor(color);
            view.setText("");
        }

    }

    public void showPrize(int prize) {
        showPrizeLeft.setText(String.valueOf(prize) + "$");
        showPrizeRight.setText(String.valueOf(prize) + "$");

        // Each label fades in and then starts pulsing.
        show(showPrizeLeft);
        show(showPrizeRight);
    }

    /**
     * Fades in over 100 ms and only starts the pulse once the fade has ended.
     */
    private void show(final View view) {
        view.animate()
                .setInterpolator(new LinearInterpolator())
                .alpha(1F)
                .setDuration(100)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ButtonPulse.start(view, 5);
                    }
                });
    }

    public void hideShownPrizes() {
        hide(showPrizeRight);
        hide(showPrizeLeft);
    }

    private void hide(View view) {
        // Stops the pulse first so it does not keep animating after the fade-out.
        ButtonPulse.stop(view);
        view.animate()
                .setInterpolator(new LinearInterpolator())
                .alpha(0)
                .setDuration(100);
    }

    /**
     * Needs a shown puzzle. Example with S=shown, G=guess, A=anticipating, H=hidden: S G G A H
     * becomes S G H H H once the last guess and the anticipating slot are hidden. The first hidden
     * slot is then slot 2, so the result is S G A H H.
     */
    public void removeLastGuess() {
        for (int i = slots.length - 1; i >= 0; i--) {
            if (slots[i].slotState == Slot.SlotState.GUESS) {
                slots[i].setHidden();
                break;
            }
        }

        Slot toHide = getNextSlotWithState(Slot.SlotState.ANTICIPATING_GUESS);
        Slot toShow = getNextSlotWithState(Slot.SlotState.HIDDEN);

        if (toHide != null)
            toHide.setHidden();

        if (toShow != null)
            toShow.setGuessAnticipating();
    }

    /**
     * Each slot's state changes at once, but its view is only cleared halfway through the flip.
     */
    public void removeAllGuesses() {
        for (Slot slot : slots) {
            if (slot.slotState == Slot.SlotState.GUESS ||
                    slot.slotState == Slot.SlotState.ANTICIPATING_GUESS) {
                slot.setHiddenSpin();
            }
        }

    }

    /**
     * Searches only for HIDDEN slots, so shown letters are skipped. When none is left, the guess
     * is complete and is reported instead of anticipated.
     */
    public void anticipateNextGuess() {
        if ((getNextSlotWithState(Slot.SlotState.HIDDEN) == null)) {
            puzzleBoardListener.onGuessReady(getGuess());
            return;
        }

        getNextSlotWithState(Slot.SlotState.HIDDEN).setGuessAnticipating();

    }

    /**
     * Does nothing unless a slot is waiting for a letter. After filling it, the call moves on, so
     * filling the last hidden slot fires onGuessReady in the same call.
     */
    public void showGuess(String guess) {
        Slot next = getNextSlotWithState(Slot.SlotState.ANTICIPATING_GUESS);
        if (next != null) {
            next.setGuessSpin(guess);
            anticipateNextGuess();
        }
    }

    /**
     * Scans in character order and returns the first match, or null if no slot has that state.
     */
    private Slot getNextSlotWithState(Slot.SlotState slotState) {
        for (Slot slot : slots) {
            if (slot.slotState == slotState) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Turns the waiting slot back to hidden but leaves guesses already entered.
     */
    public void onExitedGuess() {
        for (Slot slot : slots) {
            if (slot.slotState == Slot.SlotState.ANTICIPATING_GUESS) {
                slot.setHidden();
                break;
            }
        }
    }

    public boolean isNoneGuessed() {
        for (Slot slot : slots) {
            if (slot.slotState == Slot.SlotState.GUESS) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the text of every slot with no separators. This works during a guess because
     * setGuessSpin stores its text at once, before the flip finishes.
     */
    private String getGuess() {
        StringBuilder guess = new StringBuilder();

        for (Slot slot : slots) {
            guess.append(slot.getText());
        }

        return guess.toString();
    }

    public Puzzle getCurrentPuzzle() {
        return currentPuzzle;
    }


    public boolean hasPuzzle() {
        return currentPuzzle != null && slots != null;
    }

    public void showCharacter(int index) {
        if (!hasPuzzle()) return;

        // The index must lie within slots. The letter appears at the midpoint of the flip.
        slots[index].setShownSpin((currentPuzzle.getCharAt(index)).toUpperCase());
    }

    public void showCharacterWithoutAnim(int index) {
        // Does not check hasPuzzle, so a puzzle must already be shown.
        slots[index].setShown((currentPuzzle.getCharAt(index)).toUpperCase());
    }


    public void showPuzzle(Puzzle puzzle) {
        if (activity == null) return;
        currentPuzzle = puzzle;

        puzzleType.setText(puzzle.getTypeName());
        puzzleType.animate()
                .setDuration(250)
                .translationY(0);


        ArrayList<ArrayList<String>> words = getRows(puzzle);

        int place;

        // The array is sized from the puzzle's character count and is filled by slotIndex in the
        // same word order getRows produced.
        slots = new Slot[puzzle.getCharacterCount()];
        int slotIndex = 0;

        // puzzles with fewer than 3 rows start on the second row
        int rowI = words.size() < 3 ? 1 : 0;
        for (ArrayList<String> row : words) {
            // Counts the letters plus one gap between each pair of words, starting at size - 1.
            int charCount = row.size() - 1;
            for (String word : row) {
                charCount += word.length();
            }

            // center the row around the middle column
            place = rowI * COLUMN_COUNT + (charCount == COLUMN_COUNT ? 0 : (MIDDLE_COLUMN - charCount / 2));

            for (String word : row) {
                int length = word.length();

                for (int characterIndex = 0; characterIndex < length; characterIndex++) {
                    // Each slot takes the grid child at index place, which relies on the grid's
                    // children being ordered row by row, 13 per row.
                    Slot slot = new Slot(Slot.SlotState.HIDDEN, place, puzzleBoard, activity);
                    slot.myView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                    slots[slotIndex] = slot;

                    slotIndex++;
                    place++;
                }
                // Skips one cell for the gap after each word.
                place++;
            }
            rowI++;
        }
    }


}
