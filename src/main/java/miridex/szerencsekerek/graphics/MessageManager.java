/*
 * Pops short messages up in the middle of the screen, using one TextView for good news and one for
 * bad news. Every show method sets the text and calls showView, which scales the view from 0 to 1.
 * A second animation then plays: a pulse or a swing that returns to the start value. Last,
 * HideRunnable fades the view out, hides it and runs the caller's callback. Calls on the same view
 * share its ViewPropertyAnimator, so a new message started mid-animation replaces the running one.
 */
package miridex.szerencsekerek.graphics;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.util.CustomTypefaceSpan;

public class MessageManager {

    TextView positiveMiddleMessage;
    TextView negativeMiddleMessage;
    CustomActivity activity;
    Typeface font;

    public MessageManager(CustomActivity activity) {
        this.activity = activity;
        positiveMiddleMessage = activity.findViewById(R.id.positiveMiddleMessage);
        negativeMiddleMessage = activity.findViewById(R.id.negativeMiddleMessage);
        // Loaded once here and used only by showNewSpinSlot, which wraps its text in a typeface
        // span.
        font = Typeface.createFromAsset(activity.getAssets(), "fonts/zantroke.otf");
    }

    /**
     *
     * @param doWhenReady A method to run when the whole message pops up and dissappears
     */
    public void showNewSpinSlot(final Runnable doWhenReady) {
        String text = activity.getResources().getString(R.string.gotNewSpin);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new CustomTypefaceSpan("", font), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        positiveMiddleMessage.setText(builder);
        showView(positiveMiddleMessage, new Runnable() {
            @Override
            public void run() {
                // CycleInterpolator(2) turns the 1.06 target into two swings around the start
                // scale that end back at 1. The callback therefore fires after 250 + 900 + 300 =
                // 1450 ms.
                positiveMiddleMessage.animate()
                        .scaleX(1.06f)
                        .scaleY(1.06f)
                        .setInterpolator(new CycleInterpolator(2))
                        .setDuration(900)
                        .withEndAction(new HideRunnable(positiveMiddleMessage, doWhenReady));
            }
        });
    }

    /**
     *
     * @param matches Amount of guess letter occurrences in phrase
     * @param wonPoints Amount of round-money the player won
     * @param doWhenReady A method to run when the whole message pops up and dissappears
     */
    public void showGoodGuess(int matches, int wonPoints, Runnable doWhenReady) {
        String txt;
        // Picks the format by the points: for example, matches 3 with wonPoints 0 uses the format
        // that takes only the match count, and any positive wonPoints adds the amount as a second
        // argument.
        if(wonPoints > 0){
            txt = String.format(Locale.getDefault(),
                    activity.getResources().getString(R.string.occurrencesWithWonPoints),
                    matches, wonPoints);
        }
        else txt = String.format(Locale.getDefault(),
                activity.getResources().getString(R.string.occurrencesWithoutWonPoints), matches);
        showPositiveMessage(txt, doWhenReady);
    }

    /**
     *
     * @param message A short message of success to show middle of the screen.
     * @param doWhenReady A method to run when the whole message pops up and dissappears
     */
    public void showPositiveMessage(CharSequence message, final Runnable doWhenReady) {
        positiveMiddleMessage.setText(message);
        showView(positiveMiddleMessage, new Runnable() {
            @Override
            public void run() {
                // Scale and rotation share the cycle interpolator, so the view pulses while
                // tilting up to 5 degrees each way and ends level and at scale 1.
                positiveMiddleMessage.animate()
                        .scaleX(1.06f)
                        .scaleY(1.06f)
                        .rotation(5)
                        .setInterpolator(new CycleInterpolator(2))
                        .setDuration(900)
                        .withEndAction(new HideRunnable(positiveMiddleMessage, doWhenReady));
            }
        });
    }

    public void showLongPositiveMessage(String text, final Runnable doWhenReady){
        positiveMiddleMessage.setText(text);
        showView(positiveMiddleMessage, new Runnable() {
            @Override
            public void run() {
                // Same pulse with a larger swing and twice the duration, so the callback fires
                // after 250 + 1800 + 300 = 2350 ms.
                positiveMiddleMessage.animate()
                        .scaleX(1.1f)
                        .scaleY(1.1f)
                        .setInterpolator(new CycleInterpolator(2))
                        .setDuration(1800)
                        .withEndAction(new HideRunnable(positiveMiddleMessage, doWhenReady));
            }
        });
    }

    /**
     *
     * @param message A short message of bad news to show in middle of the screen.
     */
    public void showNegativeMessage(final String message, final Runnable doWhenReady) {
        negativeMiddleMessage.setText(message);
        // Read before the animation so the duration check below can look for this resource text
        // inside the message.
        final String bankruptText = activity.getResources().getString(R.string.bankruptTextForContainTest);
        showView(negativeMiddleMessage, new Runnable() {
            @Override
            public void run() {
                // A single cycle swings the view up to 4 degrees each way and back. Messages
                // containing the bankrupt text hold for 1400 ms instead of 700, so the callback
                // comes after 1950 ms rather than 1250 ms.
                negativeMiddleMessage.animate()
                        .rotation(4)
                        .setInterpolator(new CycleInterpolator(1))
                        .setDuration((message.contains(bankruptText) ? 1400 : 700))
                        .withEndAction(new HideRunnable(negativeMiddleMessage, doWhenReady));
            }
        });
    }

    /**
     * Scales up a view from 0 to 1 with animations and sets it visible
     * @param view View to animate
     */
    private void showView(View view, Runnable animationEndAction) {
        // Scale is reset to 0 on every call, so a view left at any scale by an earlier animation
        // still grows in from nothing.
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        view.setVisibility(View.VISIBLE);
        view.animate().setInterpolator(new AccelerateInterpolator()).scaleY(1.0f).scaleX(1.0f).setDuration(250)
                .withEndAction(animationEndAction);
    }

    /**
     * End action shared by every message: a 300 ms linear fade that also brings any tilt back to
     * 0.
     */
    private class HideRunnable implements Runnable {

        View view;
        Runnable doWhenReady;

        public HideRunnable(View view, Runnable doWhenReady) {
            this.view = view;
            this.doWhenReady = doWhenReady;
        }

        @Override
        public void run() {
            view.animate()
                    .alpha(0)
                    .rotation(0)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(300)
                    .withEndAction(
                            new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.GONE);
                                    // Alpha goes back to 1 only after the view is GONE, so the
                                    // next showView starts fully opaque without a visible flash.
                                    view.setAlpha(1);
                                    if(doWhenReady != null) doWhenReady.run();
                                }
                            }
                    );
        }
    }
}
