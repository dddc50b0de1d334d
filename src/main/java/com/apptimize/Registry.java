/*
 * All four fields are final and set only by the constructor, so every holder of one Registry sees
 * the same collaborators. Each nested interface has a single method, small enough to implement
 * with a lambda.
 */
package com.apptimize;

// What EventForwarder and GlobalLayoutListener share: the hooked views' holders, the Activity's task
// queue, what runs that queue, and who is told of layout passes.
class Registry {
    interface Holders {
        ViewHolder find(Object instance);
    }

    interface QueueRunner {
        void dispatch();
    }

    interface LayoutTracker {
        void onLayout();
    }

    final Holders holders;
    final ActivityHost taskQueue;
    final QueueRunner dispatcher;
    final LayoutTracker layoutTracker;

    Registry(Holders holders, ActivityHost taskQueue, QueueRunner dispatcher, LayoutTracker layoutTracker) {
        this.holders = holders;
        this.taskQueue = taskQueue;
        this.dispatcher = dispatcher;
        this.layoutTracker = layoutTracker;
    }
}
