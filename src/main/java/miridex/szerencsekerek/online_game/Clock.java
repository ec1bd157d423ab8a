/*
 * Runs a one-second countdown on one of two text views, the in-game clock or the start clock,
 * using the activity's Handler. start sets the remaining seconds and paints the value. If the view
 * is mostly hidden it fades the view in and posts the first tick after 200 ms; otherwise the first
 * tick comes after a second. Each tick plays a tick sound, decrements, repaints and reposts itself
 * until it reaches zero, where the text turns red and the game manager gets that clock's time-over
 * callback. Both tick runnables are removed before every restart or stop, so no earlier countdown
 * stays pending. shakeAndHide plays an alarm and animates the view out before running a
 * caller-supplied action.
 */
package miridex.szerencsekerek.online_game;

import android.graphics.Color;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.sound.SoundType;

public class Clock {

    OnlineGameActivity activity;
    OnlineGameManager gameManager;
    Handler handler;
    TextView clockView, startClockView;
    int remainingSecs;

    public Clock(OnlineGameActivity activity, OnlineGameManager gameManager) {
        this.activity = activity;
        this.gameManager = gameManager;
        this.handler = activity.getHandler();
        this.clockView = activity.findViewById(R.id.clock);
        this.startClockView = activity.findViewById(R.id.startClock);
    }

    //Main

    Runnable tick = new Runnable() {
        @Override
        public void run() {

            activity.playSound(SoundType.TICK);

            // The decrement comes before painting, so start(10) shows 10 at once, then 09 a second
            // later, and the manager is told on the tick that shows 00.
            remainingSecs--;
            setText(false);

            // Reaching zero ends the chain, because nothing is reposted after the time-over
            // callback.
            if (remainingSecs == 0)
                gameManager.onTimeOver();
            else
                handler.postDelayed(tick, 1_000);

        }
    };

    Runnable startTick = new Runnable() {
        @Override
        public void run() {

            activity.playSound(SoundType.TICK);

            remainingSecs--;
            setText(true);

            // Same as tick, but it repaints the start clock and reports through onTimeOverStart.
            if (remainingSecs == 0)
                gameManager.onTimeOverStart();
            else
                handler.postDelayed(startTick, 1_000);

        }
    };

    Runnable startTickingRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    public void start(int remainingSecs) {
        start(remainingSecs, false);
    }

    public void start(int remainingSecs, boolean start) {

        // With fewer than two players still online this returns at once: no countdown starts and
        // pending ticks are not removed.
        if (gameManager.playersStillOnline.size() < 2) return;

        // Both chains are cleared whichever clock is being started, so starting one clock cancels
        // the other's countdown.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(startTick);

        this.remainingSecs = remainingSecs;

        TextView view = start ? startClockView : clockView;
        // Restores the white colour, because setText turns the view red when a previous countdown
        // ended at zero.
        if (view.getCurrentTextColor() != Color.WHITE)
            view.setTextColor(Color.WHITE);

        setText(start);

        // A hidden view fades in over 100 ms and ticks after 200 ms, while an already visible view
        // waits a full second through startTick.
        if (view.getAlpha() < 0.9) {
            view.animate().cancel();
            handler.postDelayed(start ? startTick : tick, 200);
            view.animate().alpha(1).setDuration(100);
        } else
            startTick(start);

    }

    public void stopAndHide() {

        handler.removeCallbacks(tick);
        handler.removeCallbacks(startTick);

        // Already near invisible, so the fade-out is skipped.
        if (clockView.getAlpha() < 0.1F) return;
        clockView.animate().cancel();
        clockView.animate().alpha(0).setDuration(100);
    }

    public void stopAndHideStart() {

        handler.removeCallbacks(tick);
        handler.removeCallbacks(startTick);

        if (startClockView.getAlpha() < 0.1F) return;
        startClockView.animate().cancel();
        startClockView.animate().alpha(0).setDuration(100);
    }

    public boolean isStartClockVisible() {
        return startClockView.getAlpha() > 0.9F;
    }

    public void shakeAndHide(Runnable doWhenReady) {
        shakeAndHide(clockView, doWhenReady);
    }

    public void shakeAndHideStart(Runnable doWhenReady) {
        shakeAndHide(startClockView, doWhenReady);
    }

    private void shakeAndHide(TextView view, Runnable doWhenReady) {
        activity.playSound(SoundType.ALARM);
        view.animate().cancel();
        // CycleInterpolator(3) makes scale and rotation swing back and forth three times over 750
        // ms. The end action then resets them and fades the view out in 100 ms before running
        // doWhenReady.
        view.animate().scaleX(1.05f).scaleY(1.05f).rotation(5)
                .setInterpolator(new CycleInterpolator(3f))
                .setDuration(750)
                .withEndAction(
                    new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1).scaleY(1).rotation(0)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .alpha(0)
                                .setDuration(100)
                                .withEndAction(doWhenReady);
                    }
                });
    }

    //Helpers

    private void setText(boolean start) {
        TextView view = start ? startClockView : clockView;
        // Two digits, zero-padded: 5 shows as "05".
        view.setText(String.format(Locale.getDefault(), "%02d", remainingSecs));
        if (remainingSecs == 0)
            view.setTextColor(Color.RED);
    }

    private void startTick(boolean start) {
        // Removing before posting keeps repeated calls from queuing a second copy of the same
        // tick.
        handler.removeCallbacks(start ? startTick : tick);
        handler.postDelayed(start ? startTick : tick, 1_000);
    }

}
