/*
 * Draws an on/off switch whose knob position and colours follow one spring value between 0 and 1,
 * moved frame by frame by a private looper tied to this view. A tap flips mToggleOn, sets the
 * spring's end value and tells the OnToggleChanged listener. setToggleOn and setToggleOff jump the
 * spring straight to its end without animating or telling. Each spring update only invalidates the
 * view, so onDraw reads the current value on every frame.
 */
package com.torralia.viewer.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob that slides on a spring. A tap flips it and
 * tells the OnToggleChanged listener; setToggleOn/setToggleOff set it without telling. A tap does
 * nothing while the view is disabled or not clickable, and a click listener set by the caller
 * replaces the flip on tap.
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = 0xff4ebb7f;
    private static final int OFF_BORDER_COLOR = 0xffdadbda;
    private static final int OFF_COLOR = 0xffffffff;
    private static final int KNOB_COLOR = 0xffffffff;
    /**
     * TENSION scales the pull towards the end value and FRICTION the damping of the speed, as used
     * in Spring.advance.
     */
    private static final double TENSION = 300;
    private static final double FRICTION = 22;

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ArgbEvaluator mArgb = new ArgbEvaluator();
    private final Spring mSpring;
    private boolean mToggleOn;
    private OnToggleChanged mListener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each button owns its own spring system and looper; the system's constructor links the
        // looper back to it so the looper can call loop.
        mSpring = new BaseSpringSystem(new FrameLooper()).createSpring(TENSION, FRICTION);
        mSpring.addListener(new SpringListener() {
            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // The only listener work is a redraw, so onDraw picks up the new value.
                invalidate();
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        // A View keeps one click listener, so a caller's setOnClickListener replaces this flip.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToggleOn = !mToggleOn;
                // setEndValue starts the looper unless the spring already rests at that end.
                mSpring.setEndValue(mToggleOn ? 1 : 0);
                if (mListener != null) {
                    mListener.onToggle(mToggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public void setToggleOn() {
        mToggleOn = true;
        // setCurrentValue jumps to 1, rests there and only redraws; it never activates the spring
        // system, so nothing animates.
        mSpring.setCurrentValue(1);
    }

    public void setToggleOff() {
        mToggleOn = false;
        mSpring.setCurrentValue(0);
    }

    public boolean isChecked() {
        return mToggleOn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp within the parent's spec; at density 2 that is 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float value = (float) mSpring.getCurrentValue();
        // The spring can overshoot past 0 or 1; colours and alpha use this clamped value while the
        // knob uses the raw one.
        float shown = Math.max(0, Math.min(1, value));
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        // E.g. height 30 px gives radius 15 and border 2; the knob centre runs from 15 to width -
        // 15, so at width 50 and value 0.5 it sits at 25.
        float border = height / 15;
        // track: border colour turning into the on colour, its white inside fading out
        mRect.set(0, 0, width, height);
        mPaint.setColor((Integer) mArgb.evaluate(shown, OFF_BORDER_COLOR, ON_COLOR));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mRect.inset(border, border);
        mPaint.setColor(OFF_COLOR);
        // The white inside goes from opaque at 0 to clear at 1, letting the track colour through.
        mPaint.setAlpha((int) (255 * (1 - shown)));
        canvas.drawRoundRect(mRect, radius - border, radius - border, mPaint);
        // knob, outlined in the border colour
        float cx = radius + value * (width - 2 * radius);
        mPaint.setColor(OFF_BORDER_COLOR);
        // The larger circle leaves a ring one border wide around the knob fill drawn next.
        canvas.drawCircle(cx, radius, radius - border, mPaint);
        mPaint.setColor(KNOB_COLOR);
        canvas.drawCircle(cx, radius, radius - 2 * border, mPaint);
    }

    /** Drives the spring once per animation frame of this view. */
    private class FrameLooper extends SpringLooper implements Runnable {
        private long mStartTime;
        private boolean mRunning;

        @Override
        public void start() {
            mStartTime = SystemClock.uptimeMillis();
            mRunning = true;
            // Time 0 here matches BaseSpringSystem resetting mLastTime to 0, so the first frame
            // advances by the time since start.
            postOnAnimation(this);
        }

        @Override
        public void stop() {
            mRunning = false;
            // Drops a pending frame so no tick reaches the system after stop.
            removeCallbacks(this);
        }

        @Override
        public void run() {
            if (mRunning) {
                mSpringSystem.loop(SystemClock.uptimeMillis() - mStartTime);
                // loop calls stop when the last spring rests; checking again keeps run from
                // reposting itself then.
                if (mRunning) {
                    postOnAnimation(this);
                }
            }
        }
    }
}
