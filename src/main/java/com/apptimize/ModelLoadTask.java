/*
 * Runs a model load as a Runnable. When the configuration is enabled, it calls tryLoad on the
 * session manager up to two times. If neither attempt succeeds, it logs a warning and calls
 * onLoadFailed. It then ends with finishLoad in both outcomes. A disabled configuration returns at
 * once, so neither onLoadFailed nor finishLoad is called in that case.
 */
package com.apptimize;

class ModelLoadTask implements Runnable {
    final SessionManager sessionManager;
    final AppContext env;

    ModelLoadTask(SessionManager sessionManager, AppContext env) {
        this.sessionManager = sessionManager;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getConfiguration().isEnabled()) {
            return;
        }
        boolean success = false;
        // Two attempts in all: the first true result stops the loop, so tryLoad runs once or
        // twice.
        for (int i = 0; i < 2; ++i) {
            if (sessionManager.tryLoad()) {
                success = true;
                break;
            }
        }

        if (!success) {
            Log2.warn(SessionManager.TAG, LOG_MESSAGE);
            sessionManager.onLoadFailed();
        }

        sessionManager.finishLoad();
    }

    private static final String LOG_MESSAGE;

    /**
     * XORs each char with one of five constants picked by index mod 5, then interns the result.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        final int size = chars.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 86); break;
                case 1: chars[i] = (char) (chars[i] ^ 62); break;
                case 2: chars[i] = (char) (chars[i] ^ 1); break;
                case 3: chars[i] = (char) (chars[i] ^ 78); break;
                default: chars[i] = (char) (chars[i] ^ 44); break;
            }
        }

        return new String(chars).intern();
    }

    static {
        LOG_MESSAGE = decodeString("");
    }

}
