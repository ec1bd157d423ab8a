/*
 * Shows a keyboard of the allowed letters inside a reusable GridLayout, with an instruction label
 * and a back key in its first row. Grid rebuilds and click handling are both posted to the
 * handler, so they run in order on its thread. preloadedGridString remembers the letters of the
 * last finished build, so preloading or showing the same letters again skips the rebuild. A click
 * on child 1 calls onUserStepBack and any other key sends its letter to onUserGuessed. hide
 * reports onExitedGuessDialog, while cancel closes without that call.
 */
package miridex.szerencsekerek.graphics;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.custom_views.BlackTextView;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.util.TypeFaces;

public class SolutionGuessDialog extends LetterDialog implements View.OnClickListener, DestroyEventListener {
    public interface GuessListener {
        void onUserGuessed(String guess);
        void onUserStepBack();
        void onExitedGuessDialog();
    }


    Handler handler;
    GuessListener guessListener;
    /**
     * Set while one click is being handled so that a second click is ignored until the listener
     * call returns.
     */
    volatile boolean pressing;
    int padding;
    int margin;
    /**
     * Holds the letters of the last completed build; it is null until the first build.
     */
    String preloadedGridString;

    CustomActivity activity;
    GridLayout grid;

    public SolutionGuessDialog(CustomActivity activity, GuessListener guessListener ) {
        super(activity);

        this.activity = activity;
        // Created without a looper argument, so it posts to the thread that built the dialog.
        this.handler = new Handler();
        this.guessListener = guessListener;

        padding = (int) ConvertHelper.convertDpToPixel(2F, activity);
        margin = (int) ConvertHelper.convertDpToPixel(3F, activity);

        // Inflated once; each rebuild empties it and refills it in place.
        grid = (GridLayout) LayoutInflater.from(activity).inflate(R.layout.guess_solution_card, null);
    }

    public void preloadGrid(String letters) {
        // Posts a rebuild without showing, so a later show with the same letters can open at once.
        if(letters.equals(preloadedGridString)) return;

        handler.post(new ReloadRunnable(letters, false));
    }


    public void show(String letters) {
        // Opens directly if the grid already matches these letters; otherwise it shows once the
        // posted rebuild has finished.
        if(letters.equals(preloadedGridString)) {
            show();
        } else {
            handler.post(new ReloadRunnable(letters, true));
        }
    }

    private class ReloadRunnable implements Runnable {
        boolean showWhenReady;
        String allowedChars;

        public ReloadRunnable(String allowedChars, boolean showWhenReady) {
            this.allowedChars = allowedChars;
            this.showWhenReady = showWhenReady;
        }

        @Override
        public void run() {
            if(activity == null) return;
            grid.removeAllViews();
            // The column count must be set before the views are added, since the label's span
            // below is read from it.
            setGridColumnCount(allowedChars.length());

            String letter;
            int index, letterCount;
            letterCount = allowedChars.length();
            ArrayList<View> views = new ArrayList<>();

            AppCompatTextView guessSolutionLabel = new AppCompatTextView(activity);
            guessSolutionLabel.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            guessSolutionLabel.setShadowLayer(1F, -.5F, -.5F, activity.getResources().getColor(R.color.text_shadow));
            guessSolutionLabel.setGravity(Gravity.CENTER);
            guessSolutionLabel.setTypeface(TypeFaces.getTypeFace(activity, "fonts/zantroke.otf"));
            guessSolutionLabel.setPadding(padding, padding, padding, padding);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(guessSolutionLabel, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            guessSolutionLabel.setText(R.string.solutionGuessInstruction);
            // The label must be child 0 and the back key child 1, because onClick tells the back
            // key apart by its index.
            views.add(guessSolutionLabel);

            TextView back = getBackTextView();
            if (back != null) {
                back.setOnClickListener(SolutionGuessDialog.this);
            }
            views.add(back);

            TextView letterTextView;
            for (index = 0; index < letterCount; index++) {
                // Each character becomes one key labelled in upper case; a null view while the
                // activity is finishing leaves that letter out.
                letter = allowedChars.substring(index, index + 1);

                letterTextView = getLetterTextView(letter.toUpperCase());
                if (letterTextView != null) {
                    letterTextView.setOnClickListener(SolutionGuessDialog.this);
                    views.add(letterTextView);
                }
            }

            //add guess solution label
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1F),
                    GridLayout.spec(GridLayout.UNDEFINED, grid.getColumnCount() - 1, 1F));
            params.setMargins(margin, margin, margin, margin);

            // A size of 0 combined with weight 1 makes the cells share the grid's space evenly.
            params.width = 0;
            params.height = 0;

            //add back button
            GridLayout.LayoutParams paramsBackKey = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1F),
                    GridLayout.spec(GridLayout.UNDEFINED, 1F));
            paramsBackKey.setMargins(margin, margin, margin, margin);

            paramsBackKey.width = 0;
            paramsBackKey.height = 0;

            grid.addView(views.get(0), params);
            grid.addView(views.get(1), paramsBackKey);

            int i;
            // Letter keys start at index 2 and fill the remaining cells one per cell.
            for(i = 2; i < views.size(); i++) {
                params = new GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, 1F),
                        GridLayout.spec(GridLayout.UNDEFINED, 1F));
                params.setMargins(margin, margin, margin, margin);

                params.width = 0;
                params.height = 0;

                grid.addView(views.get(i), params);
            }

            // Recorded only after the build finishes, so an earlier show call with the same
            // letters still posts its own rebuild.
            preloadedGridString = allowedChars;
            if(showWhenReady) {
                show();
            }
        }
    }


    private BlackTextView getLetterTextView(String letter) {
        // Returns null when the activity is gone or finishing, so no key is added for that letter.
        if (activity == null || activity.isFinishing()) return null;

        BlackTextView letterTextView = new BlackTextView(activity);
        letterTextView.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        letterTextView.setShadowLayer(2f, -1f, -1f, activity.getResources().getColor(R.color.text_shadow));

        letterTextView.setGravity(Gravity.CENTER);
        letterTextView.setPadding(padding, padding, padding, padding);
        letterTextView.setText(letter);
        letterTextView.setBackground(activity.getResources().getDrawable(R.drawable.button_white));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(letterTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        return letterTextView;
    }


    private BlackTextView getBackTextView() {
        if (activity == null) return null;

        BlackTextView backTextView = new BlackTextView(activity);
        backTextView.setTextColor(activity.getResources().getColor(R.color.gold_light));
        backTextView.setShadowLayer(2f, -1f, -1f, activity.getResources().getColor(R.color.text_shadow));

        backTextView.setGravity(Gravity.CENTER);
        backTextView.setPadding(padding, padding, padding, padding);
        backTextView.setText("\u2190");
        backTextView.setBackground(activity.getResources().getDrawable(R.drawable.button_blue));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(backTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        return backTextView;
    }

    /**
     * Columns depend on the letter count and orientation. Example: 12 letters give 4 columns in
     * landscape and 5 in portrait, and 31 or more give 5 and 7.
     */
    private void setGridColumnCount(int letterCount) {
        if(activity == null) return;

        if(activity.isLandscape()) {
            if (letterCount < 5) {
                grid.setColumnCount(2);
            } else if (letterCount < 7) {
                grid.setColumnCount(3);
            } else if (letterCount < 11) {
                grid.setColumnCount(3);
            } else if (letterCount < 21) {
                grid.setColumnCount(4);
            } else if (letterCount < 31) {
                grid.setColumnCount(5);
            } else {
                grid.setColumnCount(5);
            }
        } else {
            if (letterCount < 5) {
                grid.setColumnCount(2);
            } else if (letterCount < 7) {
                grid.setColumnCount(3);
            } else if (letterCount < 11) {
                grid.setColumnCount(4);
            } else if (letterCount < 21) {
                grid.setColumnCount(5);
            } else if (letterCount < 31) {
                grid.setColumnCount(6);
            } else {
                grid.setColumnCount(7);
            }
        }
    }

    @Override
    protected View getView() {
        return grid;
    }

    public void hide() {
        // Closes the dialog and, through the end action, tells the listener the dialog was exited.
        hide(new Runnable() {
            @Override
            public void run() {
                guessListener.onExitedGuessDialog();
            }
        });
    }

    public void cancel() {
        // Closes without the exit callback.
        super.hide(null);
    }

    @Override
    public void onClick(final View view) {
        // Handled on the handler so that clicks queue behind any rebuild still pending.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clicks are ignored while the dialog is inactive or another click is still being
                // handled.
                if(!active || pressing) return;
                pressing = true;

                // child 1 is the back button
                if(grid.indexOfChild(view) == 1) {
                    guessListener.onUserStepBack();
                } else {
                    // Every other child is a letter key, so its text is the upper-case letter.
                    guessListener.onUserGuessed(((TextView)view).getText().toString());
                }

                pressing = false;
            }
        });
    }

    @Override
    public void onActivityDestroy() {

    }
}
