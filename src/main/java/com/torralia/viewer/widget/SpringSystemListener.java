package com.torralia.viewer.widget;

/**
 * Callbacks wrapped around each integrate call of a BaseSpringSystem, one before the time step and
 * one after.
 */
public interface SpringSystemListener {
  /**
   * This callback is invoked before the springs are given a time step by the
   * integrate method.
   *
   * @param springSystem The SpringSystem that is invoking this method.
   */
  public void onBeforeIntegrate(final BaseSpringSystem springSystem);

  /**
   * This callback is invoked after the springs have been given a time step by
   * the integrate method.
   *
   * @param springSystem The SpringSystem that is invoking this method.
   */
  public void onAfterIntegrate(final BaseSpringSystem springSystem);
}
