package com.apptimize;

class EnvRefreshTask implements Runnable {
  final AppContext env;
  final Refresher refresher;

  EnvRefreshTask(Refresher refresher, AppContext env) {
    this.refresher = refresher;
    this.env = env;
  }

  @Override
  public void run() {
    if (env.getState().isReady()) {
      if (refresher.delegate != null) {
        refresher.delegate.refresh();
      }
    }
  }
}
