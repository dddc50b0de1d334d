/*
 * Forwards an instance callback to the registry. When the instance has a registered view holder, a
 * notify task is queued and then dispatched; otherwise nothing happens.
 */
package com.apptimize;

class EventForwarder implements InstanceCallback {
    final Registry registry;

    EventForwarder(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void onInstance(final Object instance, final int viewIdx) {
        ViewHolder holder = registry.holders.find(instance);
        if (holder != null) {
            registry.taskQueue.enqueue(new NotifyTask2(this, instance, viewIdx, holder));
            registry.dispatcher.dispatch();
        }
    }
}
