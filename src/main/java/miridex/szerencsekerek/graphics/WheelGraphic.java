/*
 * Draws a 24-segment prize wheel into a bitmap and lets the player spin it with a tap or a drag,
 * reporting the chosen segment through WheelListener. show scales the wheel in and only then
 * enables touch. onTouch turns the gesture into a spin count and a direction for spinRandom.
 * spinRandom picks the result first with getRandomIndex, then animates the rotation so that
 * result's label ends up at the top, and calls onSpinReady when the animation ends. hide and
 * pulseAndHide clear active, which stops a late spin result from being delivered.
 */
package miridex.szerencsekerek.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Random;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ConvertHelper;

public class WheelGraphic implements View.OnTouchListener {
    //region Interface

    public interface WheelListener {
        void onSpinStarted();
        void onSpinReady(final int index);
        int getSpinCountInRound();
        int getFreeSpinSlotCountOfPlayer();
    }

    //endregion

    //region Declarations

    final static int STEP_COUNT = 24;
    /**
     * 360 / 24 gives 15 degrees per segment. The spin and draw geometry assume 360 divides evenly.
     */
    final static int ONE_STEP = 360 / STEP_COUNT;
    public final static int CLICK_DURATION = 300;

    public final static int WHEEL_STROKE = R.color.wheel_stroke;
    public final static int MIDDLE_CIRCLE_COLOR = R.color.middle_circle_color;
    public final static int WHEEL_BG_RES = R.color.wheel_gold_bg;
    /**
     * One color per segment, 24 entries matching STEP_COUNT. Entry i fills the arc from 15·i to
     * 15·i + 15 degrees, measured clockwise from the 3 o'clock direction.
     */
    public final static int[] WHEEL_COLORS_IN_ORDER = {
            R.color.wheel_color_lila,
            R.color.wheel_color_blue,
            R.color.wheel_color_light_orange,
            R.color.wheel_color_pink,
            R.color.wheel_color_red,
            R.color.wheel_color_yellow,
            R.color.wheel_color_blue,
            R.color.wheel_color_pink,
            R.color.wheel_color_black,
            R.color.wheel_color_red,
            R.color.wheel_color_light_orange,
            R.color.wheel_color_lila,
            R.color.wheel_color_dark_orange,
            R.color.wheel_color_pink,
            R.color.wheel_color_yellow,
            R.color.wheel_color_blue,
            R.color.wheel_color_red,
            R.color.wheel_color_light_orange,
            R.color.wheel_color_dark_orange,
            R.color.wheel_color_lila,
            R.color.wheel_color_blue,
            R.color.wheel_color_pink,
            R.color.wheel_color_yellow,
            R.color.wheel_color_red

    };

    CustomActivity activity;
    WheelListener wheelListener;
    ConstraintLayout wheelLayout;
    ImageView wheelView;
    View pointer;

    Handler handler;
    Runnable drawWheelRunnable;

    Wheel.WheelType wheelType;
    Random random;
    /**
     * Position and time of the last ACTION_DOWN, compared against ACTION_UP in onTouch.
     */
    float x1, y1;
    long t1;

    int middleY;
    boolean active;
    /**
     * True from the end of the show animation until a spin starts or the hide animation ends.
     */
    boolean shownNotSpinning;

    //endregion

    //region Constructor & Controls

    public WheelGraphic(CustomActivity activity, WheelListener listener) {
        this.activity = activity;
        wheelListener = listener;
        random = new Random();

        wheelLayout = activity.findViewById(R.id.wheelLayout);
        wheelView = activity.findViewById(R.id.wheel);
        pointer = activity.findViewById(R.id.wheel_pointer);

        handler = activity.getHandler();
        wheelType = activity.getWheelType();

        // The view has no size before layout. This re-posts itself every 100 ms until width and
        // height are both positive, then draws once.
        drawWheelRunnable = new Runnable() {
            @Override
            public void run() {
                if ((wheelView.getWidth() > 0) && (wheelView.getHeight() > 0)) {
                    drawWheel();
                }
                else {
                    handler.postDelayed(drawWheelRunnable, 100);
                }
            }
        };

        handler.postDelayed(drawWheelRunnable, 100);
    }

    private void drawWheel() {
        if (activity == null) return;

        int width = wheelView.getWidth();
        int height = wheelView.getHeight();

        wheelView.setImageBitmap(
            drawWheel(activity, wheelType, width, height));
    }

    public void show() {
        if (activity == null) return;

        activity.playSound(SoundType.WHEEL_APPEAR);
        wheelLayout.setScaleX(0);
        wheelLayout.setVisibility(View.VISIBLE);

        // Touch is attached only after the scale-in finishes, so the wheel cannot be spun while it
        // is still appearing.
        wheelLayout.animate()
                .scaleX(1)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        active = true;
                        shownNotSpinning = true;
                        wheelView.setOnTouchListener(WheelGraphic.this);
                    }
                });
    }

    public boolean isShownNotSpinning() {
        return shownNotSpinning;
    }

    public void hide(final Runnable doWhenReady) {
        if (activity == null) return;

        active = false;
        activity.stopPlay(SoundType.WHEEL_TURN);
        activity.playSound(SoundType.WHEEL_DISAPPEAR);

        wheelView.animate().cancel();
        wheelView.setOnTouchListener(null);

        // Reset rotation to zero after shrinking, so the next spin starts from the unrotated
        // drawing that spinRandom's angle math assumes.
        wheelLayout.animate()
                .scaleX(0)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        shownNotSpinning = false;
                        wheelView.setRotation(0);
                        wheelLayout.setVisibility(View.GONE);
                        if (doWhenReady != null) {
                            doWhenReady.run();
                        }
                    }
                });
    }

    public void pulseAndHide(final Runnable doWhenReady) {
        if (activity == null) return;

        active = false;
        activity.playSound(SoundType.WHEEL_RESULT);

        // CycleInterpolator(2) runs two sine cycles over 650 ms. The pointer swells and drops by a
        // quarter of its height, then settles back where it started before the wheel hides.
        pointer.animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .translationY(pointer.getHeight() / 4f)
                .setInterpolator(new CycleInterpolator(2))
                .setDuration(650)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hide(doWhenReady);
                    }
                });
    }

    /**
     * Removes the touch listener first, so a second gesture cannot start another spin while this
     * one runs.
     */
    private void spinRandom(int spinMultiplier, boolean isReversed) {
        if (activity == null) return;

        shownNotSpinning = false;
        wheelView.setOnTouchListener(null);
        if (wheelListener != null) {
            wheelListener.onSpinStarted();
        }

        // The result is fixed before any animation. The rotation is then computed to land on it.
        final int firstIndex = getRandomIndex();
        // Non-reversed, for index 3 with multiplier 1: 360 + (360 − 45) − 7.5 = 667.5. Reversed,
        // with multiplier 2: −720 − 45 − 7.5 = −772.5. Either way the net angle is −15·index − 7.5
        // modulo 360. That moves the label drawn for that index, which starts at −82.5 + 15·index
        // degrees, to −90 degrees, straight up.
        float startIndexRotation = firstIndex * ONE_STEP;
        float endRotation;
        if (isReversed) {
            endRotation = (-ONE_STEP * STEP_COUNT * spinMultiplier) - startIndexRotation;
        }
        else {
            endRotation = (ONE_STEP * STEP_COUNT * spinMultiplier) + (ONE_STEP * STEP_COUNT - startIndexRotation);
        }
        // The half-step shift centres the segment instead of its edge. The int cast then
        // truncates, so −772.5 becomes −772, half a degree off.
        endRotation -= ONE_STEP / 2f;

        final int endRotationCopy = (int) endRotation;

        activity.startPlay(SoundType.WHEEL_TURN);
        wheelView.post(new Runnable() {
            @Override
            public void run() {
                wheelView.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(1000)
                        .rotation(endRotationCopy)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // A hide during the spin clears active and stops the turn sound;
                                // then the result is never delivered.
                                if (!WheelGraphic.this.active) {
                                    return;
                                }
                                activity.stopPlay(SoundType.WHEEL_TURN);
                                wheelListener.onSpinReady(firstIndex);
                            }
                        });
            }
        });
    }

    /**
     * Picks the winning segment index. Some indices get re-rolled depending on the wheel type, the
     * spins so far this round and the player's free-spin slots.
     */
    private int getRandomIndex() {
        // Evenly chosen among STEP_COUNT segments. The re-rolls below can still land on the same
        // index again.
        int wheelValueIndex = random.nextInt(STEP_COUNT);
        int spinCountInRound = wheelListener.getSpinCountInRound();

        if (wheelType == Wheel.WheelType.SINGLE_PLAYER_NO_BANKRUPT ||
            wheelType == Wheel.WheelType.MULTIPLAYER_NO_BANKRUPT
        ) {
            // Pass
        }
        else {
            // On SINGLE_PLAYER, index 14 is re-rolled once during the first three spins of a
            // round. After that it is re-rolled with a 50% chance, since nextBoolean is only drawn
            // when spinCountInRound is 3 or more.
            if (wheelType == Wheel.WheelType.SINGLE_PLAYER) {
                if (wheelValueIndex == 14) { // Sorsolj újra, ha csőd
                    if (spinCountInRound < 3 || random.nextBoolean()) {
                        wheelValueIndex = random.nextInt(STEP_COUNT);
                    }
                }
            }
            else {
                // With 3 free-spin slots, index 23 is re-rolled until it is gone, so it can never
                // be returned. The checks for 14 and 5 are skipped in that case.
                int freeSpinSlotCount = wheelListener.getFreeSpinSlotCountOfPlayer();
                if (freeSpinSlotCount == 3) { // Ha nincs üres hely, az új játék ne legyen megint húzható
                    while (wheelValueIndex == 23) {
                        wheelValueIndex = random.nextInt(STEP_COUNT);
                    }
                }
                else {
                    if (wheelValueIndex == 14) { // Sorsolj újra, ha csőd
                        // A kör elején inkább ne
                        if (spinCountInRound == 0 || (spinCountInRound < 3 && random.nextInt(3) < 2) || random.nextInt(3) == 0) {
                            wheelValueIndex = random.nextInt(STEP_COUNT);
                        }
                    }
                    else if (wheelValueIndex == 5) { // Az új játék lehetőség ne legyen a kör elején
                        // On the first spin of a round, index 5 is re-rolled with a 2/3 chance.
                        if (spinCountInRound == 0 && random.nextInt(3) > 0) {
                            wheelValueIndex = random.nextInt(STEP_COUNT);
                        }
                    }
                }
            }
        }

        return wheelValueIndex;
    }

    //endregion

    //region Wheel OnTouch Action

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = motionEvent.getX();
                y1 = motionEvent.getY();
                t1 = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                float x2 = motionEvent.getX();
                float y2 = motionEvent.getY();
                long t2 = System.currentTimeMillis();

                // A release at exactly the press position counts as a tap: one turn if it was
                // under CLICK_DURATION, two if held longer. Both go clockwise.
                if (x1 == x2 && y1 == y2 && (t2 - t1) < CLICK_DURATION) {
                    spinRandom(1, false);
                    return true;
                }
                else if (x1 == x2 && y1 == y2) {
                    spinRandom(2, false);
                    return true;
                }
                else if (middleY == 0) {
                    middleY = wheelView.getHeight() / 2;
                }

                boolean isLevogyir;
                // A leftward drag on the upper half, or a rightward drag on the lower half, pushes
                // the wheel counterclockwise, so the spin is reversed.
                if (x1 > x2 && y2 < middleY || x1 < x2 && y2 > middleY) {
                    isLevogyir = true;
                }
                else {
                    isLevogyir = false;
                }

                float deltaTime = t2 - t1;
                // The longer of the two distances, whichever way the drag goes.
                float biggerCoordinate = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));

                int spinCount;

                // The spin count comes from drag length relative to half the view height. For
                // example, with height 600, middleY is 300. A fast 200 px drag gives 2 because it
                // is not below 150 but is below 300. A slow 200 px drag also gives 2, because it
                // is not below 200 and not above 450.
                if (deltaTime < 200) {
                    if (biggerCoordinate < middleY / 2f) {
                        spinCount = 1;
                    }
                    else if (biggerCoordinate < middleY ) {
                        spinCount = 2;
                    }
                    else {
                        spinCount = 3;
                    }
                }
                else {
                    if (biggerCoordinate < (2f * middleY) / 3f) {
                        spinCount = 1;
                    }
                    else if (biggerCoordinate > (3f * middleY) / 2f) {
                        spinCount = 3;
                    }
                    else {
                        spinCount = 2;
                    }
                }

                spinRandom(spinCount, isLevogyir);
                break;
        }

        // Every touch event is consumed, including moves, so the view keeps receiving the gesture
        // through ACTION_UP.
        return true;
    }

    //endregion

    //region Draw Wheel

    private Bitmap drawWheel(CustomActivity activity, Wheel.WheelType wheelType, int w, int h) {
        if (activity == null) return null;

        int strokeColor = activity.getResources().getColor(WHEEL_STROKE);
        float strokeWidth = ConvertHelper.convertDpToPixel(2, activity);

        // The bitmap is a square whose side is the smaller view dimension, rounded down to even.
        // The coloured segments end at 95% of the radius, leaving the gold rim.
        int radiusOuter = Math.min(w, h) / 2;
        int radiusInner = (int) (0.95d * radiusOuter);

        Bitmap bitmap = Bitmap.createBitmap(radiusOuter * 2, radiusOuter * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(activity.getResources().getColor(WHEEL_BG_RES));
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(radiusOuter, radiusOuter, radiusOuter, p);

        Paint strokePaint = getStrokePaint(strokeColor, strokeWidth);
        canvas.drawCircle(radiusOuter, radiusOuter, radiusOuter, strokePaint);
        canvas.drawCircle(radiusOuter, radiusOuter, radiusInner, strokePaint);

        // Draw pie-like pieces

        float halfStrokeRadius = strokeWidth / 2f;
        // Inset by half the stroke width so the segment fills stay inside the inner stroke ring.
        RectF oval = new RectF(
            radiusOuter - radiusInner + halfStrokeRadius,
            radiusOuter - radiusInner + halfStrokeRadius,
            radiusOuter + radiusInner - halfStrokeRadius,
            radiusOuter + radiusInner - halfStrokeRadius
        );

        for (int i = 0; i < STEP_COUNT; ++i) {

            p.setColor(activity.getResources().getColor(WHEEL_COLORS_IN_ORDER[i]));
            // Drawn with useCenter true, so each arc is a pie slice reaching the centre, which the
            // middle circle then covers.
            canvas.drawArc(oval, i * ONE_STEP, ONE_STEP, true, p);
        }

        int radiusMiddleCircle = (int) (0.35d * radiusOuter);
        p.setColor(activity.getResources().getColor(MIDDLE_CIRCLE_COLOR));
        canvas.drawCircle(radiusOuter, radiusOuter, radiusMiddleCircle, p);
        canvas.drawCircle(radiusOuter, radiusOuter, radiusMiddleCircle, strokePaint);

        canvas.save();

        // Starts the labels at −82.5 degrees, the centre of arc 18. So the label for value i sits
        // on color arc (i + 18) mod 24, matching the rotation target in spinRandom.
        float rotation = -(ONE_STEP / 2f + ONE_STEP * 5f);

        canvas.rotate(rotation, radiusOuter, radiusOuter);

        int wheelTextColor = Color.WHITE;
        p.setColor(wheelTextColor);

        int textSize = radiusOuter / 7;
        int textMediumSize = radiusOuter / 8;
        int textLongSize = radiusOuter / 12;
        int textXLongSize = radiusOuter / 13;
        int textXXLongSize = radiusOuter / 14;

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/zantroke.otf");

        p.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        strokePaint.setStrokeWidth(strokeWidth / 2f);
        String textToDraw;

        int[] wheelValues = wheelType.getValues();

        // Labels run outward along the radius, centred in the band between the middle circle and
        // the rim. textOffset is a tenth of that band.
        int textMaxWidth = radiusOuter - radiusMiddleCircle;
        int textOffset = (int) (textMaxWidth / 10d);

        for (int i = 0; i < STEP_COUNT; ++i) {
            int value = wheelValues[i];
            if (value > 0) {
                textToDraw = String.valueOf(value);
            }
            else if (value == Wheel.BANKRUPT) {
                textToDraw = activity.getResources().getString(R.string.wheelTextBankrupt);
            }
            else if (value == Wheel.PASS) {
                textToDraw = activity.getResources().getString(R.string.wheelTextPass);
            }
            else {
                textToDraw = activity.getResources().getString(R.string.wheelTextNewSpin);
            }

            // The size steps down with label length: up to 3 characters uses radius/7, 4–5 uses
            // /8, 6–8 uses /12, exactly 9 uses /13, and longer uses /14.
            if (textToDraw.length() == 9) {
                strokePaint.setTextSize(textXLongSize);
                p.setTextSize(textXLongSize);
            }
            else if (textToDraw.length() > 9) {
                strokePaint.setTextSize(textXXLongSize);
                p.setTextSize(textXXLongSize);
            }
            else if (textToDraw.length() > 5) {
                strokePaint.setTextSize(textLongSize);
                p.setTextSize(textLongSize);
            }
            else if (textToDraw.length() > 3) {
                strokePaint.setTextSize(textMediumSize);
                p.setTextSize(textMediumSize);
            }
            else {
                strokePaint.setTextSize(textSize);
                p.setTextSize(textSize);
            }

            Rect boundsRect = new Rect();
            strokePaint.getTextBounds(textToDraw, 0, textToDraw.length(), boundsRect);
            // textX centres the label within the band. textY lowers the baseline by half the text
            // height so the label straddles the radial line.
            int textX = (textMaxWidth - boundsRect.width()) / 2;
            int textY = boundsRect.height() / 2;

            float x;
            // Short labels on even segments are pushed outward by textOffset, so neighbouring
            // labels are staggered.
            if (i % 2 == 0 && textToDraw.length() <= 5) {
                x = textX + radiusMiddleCircle + radiusOuter + textOffset;
            } else {
                x = textX + radiusMiddleCircle + radiusOuter;
            }
            float y = textY + radiusOuter;

            // The white fill is drawn first, then the outline on top, using the stroke paint at
            // half width.
            canvas.drawText(textToDraw, x, y, p);
            canvas.drawText(textToDraw, x, y, strokePaint);
            canvas.rotate(ONE_STEP, radiusOuter, radiusOuter);
        }

        canvas.restore();
        return bitmap;
    }

    /**
     * A stroke-only paint. The text loop later changes its size, typeface and width.
     */
    private Paint getStrokePaint(int color, float strokeWidth) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        return p;
    }

    //endregion
}
