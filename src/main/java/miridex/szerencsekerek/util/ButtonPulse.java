/*
 * Static helpers that drive ViewPropertyAnimator effects on a view: scale pulses, small wobbles of
 * rotation or vertical offset, and a continuous wheel spin. The looping starters give each
 * animation an end action that runs the same animation again, reaching the view only through a
 * WeakReference so the loop stops once the view is collected. Each starter cancels any running
 * animation and resets its property first. The matching stop method cancels and resets that same
 * property, which also ends the loop because a cancelled animation does not run its end action.
 */
package miridex.szerencsekerek.util;

import android.view.View;
import android.view.animation.CycleInterpolator;

import java.lang.ref.WeakReference;

public class ButtonPulse {

  public static void startWheelSpin(View v) {
    v.animate().cancel();
    WeakReference<View> viewWeakReference = new WeakReference<>(v);
    Runnable rotateRun = new Runnable() {
      @Override
      public void run() {
        View vRef = viewWeakReference.get();
        if (vRef == null) return;
        vRef.setRotation(0);
        // Rotation is an absolute target, so resetting to 0 first is what lets each new pass turn
        // two more full turns; without it the next pass would animate from 720 to 720 and nothing
        // would move.
        vRef.animate().rotation(720).setDuration(1000).withEndAction(this);
      }
    };
    v.animate().rotation(720).setDuration(1000).withEndAction(rotateRun);
  }

  public static void stopWheelSpin(View v) {
    v.animate().cancel();
    v.setRotation(0);
  }

  public static void pulse(View v) {
    // CycleInterpolator(1) runs one sine cycle, so from scale 1 the view swells to 1.04, shrinks
    // to 0.96 and ends back at 1 over 1200 ms; it runs once and assumes the current scale is 1.
    v.animate().scaleX(1.04f).scaleY(1.04f).setInterpolator(new CycleInterpolator(1)).setDuration(1200);
  }

  public static void pulseStart(View v) {
    v.animate().scaleX(1.08f).scaleY(1.08f).setInterpolator(new CycleInterpolator(1)).setDuration(1200);
  }

  public static void start(final View v, final int cycleCount) {
    v.animate().cancel();
    // The interpolator swings around the starting scale and finishes on it, so resetting to 1
    // keeps every repeat centred on normal size; with cycleCount 5, each swell and shrink takes
    // 1000 ms of the 5000 ms pass.
    v.setScaleX(1);
    v.setScaleY(1);
    WeakReference<View> viewWeakReference = new WeakReference<>(v);
    Runnable run = new Runnable() {
      @Override
      public void run() {
        View vRef = viewWeakReference.get();
        if (vRef == null) return;
        vRef.animate().scaleX(1.08f).scaleY(1.08f).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(this);
      }
    };
    v.animate().scaleX(1.08f).scaleY(1.08f).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(run);
  }

  public static void startMild(final View v, final int cycleCount) {
    v.animate().cancel();
    v.setScaleX(1);
    v.setScaleY(1);
    WeakReference<View> viewWeakReference = new WeakReference<>(v);
    Runnable run = new Runnable() {
      @Override
      public void run() {
        View vRef = viewWeakReference.get();
        if (vRef == null) return;
        vRef.animate().scaleX(1.04f).scaleY(1.04f).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(this);
      }
    };
    v.animate().scaleX(1.04f).scaleY(1.04f).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(run);
  }

  public static void startSpin(final View v, final int cycleCount) {
    WeakReference<View> viewWeakReference = new WeakReference<>(v);
    v.animate().cancel();
    v.setRotation(0);
    Runnable run = new Runnable() {
      @Override
      public void run() {
        View vRef = viewWeakReference.get();
        if (vRef == null) return;
        // Rotation swings between about 3 and -3 degrees and ends back at 0, so the loop needs no
        // reset between passes.
        vRef.animate().rotation(3).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(this);
      }
    };
    v.animate().rotation(3).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(run);
  }

  public static void startMove(final View v, final int cycleCount) {
    v.animate().cancel();
    v.setTranslationY(0);
    // Without a context the 2 dp distance cannot be converted to pixels, so no movement starts,
    // though the offset has already been cleared.
    if (v.getContext() == null) return;
    WeakReference<View> viewWeakReference = new WeakReference<>(v);
    final float distance = ConvertHelper.convertDpToPixel(2, v.getContext());
    Runnable run = new Runnable() {
      @Override
      public void run() {
        View vRef = viewWeakReference.get();
        if (vRef == null) return;
        vRef.animate().translationY(distance).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(this);
      }
    };
    v.animate().translationY(distance).setInterpolator(new CycleInterpolator(cycleCount)).setDuration(5000).withEndAction(run);
  }

  public static void stopMove(View v) {
    v.animate().cancel();
    v.setTranslationY(0);
  }


  public static void stop(View v) {
    v.animate().cancel();
    v.setScaleY(1);
    v.setScaleX(1);
  }

  public static void stopSpin(View v) {
    v.animate().cancel();
    v.setRotation(0);
  }
}
