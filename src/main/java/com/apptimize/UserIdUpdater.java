/*
 * Runnable that applies a user id to shared Apptimize state while holding Apptimize.lock. Unless
 * the call guard's log call returns true, the id goes to userIdStore when one is present, and into
 * pendingAttributes when the store is absent or retainPending is set.
 */
package com.apptimize;

final class UserIdUpdater implements Runnable {
        UserIdUpdater(String userID) {
            id = userID;
        }

        final String id;
        private static final String MESSAGE = decode("");

        @Override
        public void run() {
            synchronized (Apptimize.lock) {
                // A true result from the guard's log call skips the whole update; with no guard,
                // the update always proceeds.
                boolean disabled = Apptimize.callGuard != null &&
                    Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.tag, MESSAGE);
                if (!disabled) {
                    if (Apptimize.userIdStore != null) {
                        Apptimize.userIdStore.set(UpdateType.USER_ID, AttributeKey.USER_ID, id);
                        // With a store present and retainPending false, only the store gets the
                        // id; with retainPending true, the id is written to both.
                        if (!Apptimize.retainPending) {
                            return;
                        }
                    }
                    // Keep the id among the pending attributes.
                    Apptimize.pendingAttributes.put(AttributeKey.USER_ID, id);
                }
            }
        }

        // XOR-decodes an embedded string.
        private static String decode(String value) {
            char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 110;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
}
