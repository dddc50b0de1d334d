package com.apptimize;

/**
 * A component that can be started and stopped.
 */
public interface Lifecycle {

  /**
   * Starts the component.
   */
  void start();
  
  /**
   * Stops the component.
   */
  void stop();
  
}
