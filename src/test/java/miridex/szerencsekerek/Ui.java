package miridex.szerencsekerek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the tests do as a user: tap, wait for animations and posted work, read the screen.
 */
public class Ui {

    /**
     * Frames then come only as the clock is moved on: some pulses re-arm themselves forever, and
     * with free-running frames an idle call would never return.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    public static void idle(long ms) {
        // This idles in 16 ms steps, the frame delay set in pauseFrames, so each frame and the
        // work it posts runs before the clock moves on. The span is rounded up to whole steps, so
        // idle(20) runs two steps, which is 32 ms.
        for (long done = 0; done < ms; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static Dialog click(View view) {
        view.performClick();
        // One second lets the click's animations and posted work finish. The result is the latest
        // dialog shown, which may be an older one if this click opened none.
        idle(1000);
        return ShadowDialog.getLatestDialog();
    }

    public static Dialog click(Activity activity, int id) {
        return click(activity.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** A short tap with no movement on the shown wheel spins it once. */
    public static void tapWheel(View wheel) {
        long now = SystemClock.uptimeMillis();
        // Down and up have the same time and the same point, so there is no movement and no hold.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Long enough for the spin to come to rest and report its value.
        idle(5000);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call would not return
        // it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
