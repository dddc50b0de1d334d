/*
 * Takes the completion list for its request id out of the owner's pendingCallbacks and runs each
 * completion in order, on the current thread.
 */
package com.apptimize;

import java.util.List;

// Runs the completions of a fetch request, unless a newer request dropped them.
class PendingCheck implements Runnable {
    final ViewUtils owner;
    final int requestId;

    PendingCheck(ViewUtils owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        List<Runnable> completions = owner.pendingCallbacks.remove(requestId);
        // Because the list is removed, it runs at most once. A list that was already taken or
        // dropped gives null, and nothing runs.
        if (completions == null) {
            return;
        }
        for (Runnable completion : completions) {
            completion.run();
        }
    }
}
