package com.torralia.viewer.widget;

/**
 * The Stepping Looper is an implementation
 * of SpringLooper that allows for easy time stepping for automated 
 * tests of spring physics-based animations.
 */
public class SteppingLooper extends SpringLooper {

    private boolean mStarted;
    private long mLastTime;

    @Override
    public void start() {
        mStarted = true;
        // The clock restarts at 0 on every start, so stepped time is counted from start, not from
        // wall time.
        mLastTime = 0;
    }

    /**
     * This method advances time step ms.
     *
     * @param timeStep the time in ms to step forward
     * @return true if there are no more active springs on the system.
     */
    public boolean step(final long timeStep) {
        // Before start, after stop, or with no system attached, nothing advances and false is
        // returned.
        if (mSpringSystem == null || !mStarted) {
            return false;
        }
        // loop receives cumulative time, for example three steps of 16 give 16, 32 and 48.
        mLastTime = mLastTime + timeStep;
        mSpringSystem.loop(mLastTime);
        return mSpringSystem.getIsIdle();
    }

    /**
     * Stops the stepping looper immediately
     */
    @Override
    public void stop() {
        mStarted = false;
    }
}
