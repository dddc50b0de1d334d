/*
 * Stores a value for one dynamic variable in the shared Apptimize.dynamicVarValues map when run. A
 * call guard that exists and answers true to its verbose log call drops the update. With no guard,
 * the value is always stored.
 */
package com.apptimize;

final class DynamicVarUpdate implements Runnable
{
    final ApptimizeVar dynVar;
    final Object value;
    private static final String LOG_MESSAGE;

    DynamicVarUpdate(final ApptimizeVar dynVar, final Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }

    @Override
    public void run() {
        // The guard's log call decides whether to skip: a true result returns before the map is
        // touched.
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.tag, DynamicVarUpdate.LOG_MESSAGE)) {
            return;
        }
        // put replaces any earlier value for the same variable, so the update that runs last wins.
        Apptimize.dynamicVarValues.put(this.dynVar, this.value);
    }

    // The string is stored XOR-obfuscated with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with a key chosen by its position modulo 5. Running the routine
        // twice returns the input, since XOR with the same key undoes itself.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[n] = (char)(chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Computed once when the class loads.
        LOG_MESSAGE = decode("");
    }
}
