package com.torralia.viewer.widget;

/**
 * A listener interface for receiving events about the spring lifecycle. Spring
 * provides multiple built in lifecycle events such as when the spring first
 * begins animating, when it gets to rest at its endpoint, and when the spring
 * is updated. All of the methods of the listener are fired off the UI loop of
 * the SpringSystem's running BaseSpringSystem.
 */
public interface SpringListener {

  /**
   * This method is called whenever the spring endValue (passed in via
   * setEndValue) matches the value passed to setCurrentValue.
   *
   * @param spring The spring that is now resting.
   */
  void onSpringAtRest(Spring spring);

  /**
   * This method is called whenever the spring moves from a resting state to an
   * ongoing physics simulation loop.
   *
   * @param spring The spring that becomes active.
   */
  void onSpringActivate(Spring spring);

  /**
   * This method is called every time the Spring's currentValue changes during
   * the physics solution for the spring. This might be useful to know if you
   * want to change other properties based on different values of the spring
   * value.
   *
   * @param spring The spring thats current value has changed.
   */
  void onSpringUpdate(Spring spring);

  /**
   * This method is called whenever the spring falls out of its resting
   * threshold. More accurately this occurs when the endValue desired by the
   * Spring changes.
   * 
   * @param spring The Spring with a changed end value.
   */
  void onSpringEndStateChange(Spring spring);

}
