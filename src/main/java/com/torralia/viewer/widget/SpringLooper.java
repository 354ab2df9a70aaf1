package com.torralia.viewer.widget;

/**
 * The clock of a BaseSpringSystem. Between start and stop it calls mSpringSystem.loop with the
 * time in ms since start, once per frame (or step).
 */
public abstract class SpringLooper {

    /** Set by the BaseSpringSystem this looper drives. */
    protected BaseSpringSystem mSpringSystem;

    /** Starts the clock at 0; called by the system when a spring starts moving. */
    public abstract void start();

    /** Called by the system when all its springs are at rest. */
    public abstract void stop();
}
