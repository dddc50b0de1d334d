package com.apptimize;

/* The run that eb schedules: marks it done under eb's lock, then runs eb's task */
class bf implements Runnable {
    final eb this$0;

    bf(eb owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        synchronized (this$0.f) {
            this$0.e = true;
        }
        this$0.d.run();
    }
}
