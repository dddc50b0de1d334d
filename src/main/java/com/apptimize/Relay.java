/*
 * Forwards each forward call to its host, which posts to the activity.
 */
package com.apptimize;

public class Relay {
  final ActivityHost host;

  public Relay(ActivityHost host) {
    this.host = host;
  }

  public void forward() {
    host.postToActivity();
  }
}
