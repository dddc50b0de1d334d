/*
 * Runnable that triggers the refresher's delegate refresh only when the app context state is ready
 * and a delegate is set; otherwise running it does nothing.
 */
package com.apptimize;

class EnvRefreshTask implements Runnable {
  final AppContext appContext;
  final Refresher refresher;

  EnvRefreshTask(Refresher refresher, AppContext appContext) {
    this.refresher = refresher;
    this.appContext = appContext;
  }

  @Override
  public void run() {
    if (appContext.getState().isReady()) {
      if (refresher.delegate != null) {
        refresher.delegate.refresh();
      }
    }
  }
}
