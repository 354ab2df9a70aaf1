package com.torralia.viewer.widget;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Moves the active springs of this system on the ticks of its SpringLooper. The looper runs only
 * while some spring is moving.
 */
public class BaseSpringSystem {

    private final SpringLooper mSpringLooper;
    private final Set<Spring> mActiveSprings = new CopyOnWriteArraySet<Spring>();
    private boolean mIdle = true;
    private long mLastTime;

    public BaseSpringSystem(SpringLooper springLooper) {
        mSpringLooper = springLooper;
        springLooper.mSpringSystem = this;
    }

    /**
     * A resting spring at 0. tension pulls it towards its end value (per s^2), friction slows it
     * (per s).
     */
    public Spring createSpring(double tension, double friction) {
        return new Spring(this, tension, friction);
    }

    /** True while no spring moves. */
    public boolean getIsIdle() {
        return mIdle;
    }

    /** Adds the spring to the moving ones, starting the looper's clock if the system was idle. */
    void activateSpring(Spring spring) {
        mActiveSprings.add(spring);
        if (mIdle) {
            mIdle = false;
            mLastTime = 0;
            mSpringLooper.start();
        }
    }

    /**
     * Advances the moving springs to time, in ms since the looper started. Springs that come to
     * rest leave the set; when none is left the system is idle and the looper stops.
     */
    public void loop(long time) {
        double seconds = (time - mLastTime) / 1000.0;
        mLastTime = time;
        for (Spring spring : mActiveSprings) {
            if (spring.advance(seconds)) {
                mActiveSprings.remove(spring);
            }
        }
        if (mActiveSprings.isEmpty() && !mIdle) {
            mIdle = true;
            mSpringLooper.stop();
        }
    }
}
