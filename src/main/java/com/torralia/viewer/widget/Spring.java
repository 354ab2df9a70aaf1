package com.torralia.viewer.widget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A damped spring: its value is pulled towards the end value with the tension and slowed by the
 * friction, moved by its BaseSpringSystem until value and speed are within a small threshold of
 * rest. The listeners hear of the four lifecycle events of SpringListener.
 */
public class Spring {

    private static final double REST_THRESHOLD = 0.005;
    /** Longest integration step, in s; longer frames are split. */
    private static final double MAX_STEP = 0.004;

    private final BaseSpringSystem mSpringSystem;
    private final double mTension;
    private final double mFriction;
    private final List<SpringListener> mListeners = new CopyOnWriteArrayList<SpringListener>();
    private double mCurrentValue;
    private double mEndValue;
    private double mVelocity;
    private boolean mResting = true;

    Spring(BaseSpringSystem springSystem, double tension, double friction) {
        mSpringSystem = springSystem;
        mTension = tension;
        mFriction = friction;
    }

    public Spring addListener(SpringListener listener) {
        mListeners.add(listener);
        return this;
    }

    public double getCurrentValue() {
        return mCurrentValue;
    }

    /** Jumps to value and rests there. */
    public Spring setCurrentValue(double value) {
        mCurrentValue = value;
        mEndValue = value;
        mVelocity = 0;
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        return this;
    }

    /** Starts moving towards endValue. */
    public Spring setEndValue(double endValue) {
        if (endValue == mEndValue && isAtRest()) {
            return this;
        }
        mEndValue = endValue;
        for (SpringListener listener : mListeners) {
            listener.onSpringEndStateChange(this);
        }
        mSpringSystem.activateSpring(this);
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(mVelocity) < REST_THRESHOLD && Math.abs(mEndValue - mCurrentValue) < REST_THRESHOLD;
    }

    /** Moves the spring by seconds; returns true once it has come to rest (at its end value). */
    boolean advance(double seconds) {
        if (mResting) {
            mResting = false;
            for (SpringListener listener : mListeners) {
                listener.onSpringActivate(this);
            }
        }
        while (seconds > 0) {
            double step = Math.min(seconds, MAX_STEP);
            double acceleration = mTension * (mEndValue - mCurrentValue) - mFriction * mVelocity;
            mVelocity += acceleration * step;
            mCurrentValue += mVelocity * step;
            seconds -= step;
        }
        boolean atRest = isAtRest();
        if (atRest) {
            mCurrentValue = mEndValue;
            mVelocity = 0;
            mResting = true;
        }
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        if (atRest) {
            for (SpringListener listener : mListeners) {
                listener.onSpringAtRest(this);
            }
        }
        return atRest;
    }
}
