/*
 * Visitor that writes debug logs as versions and variants are visited, gated by consent, override
 * and evaluation state. The three state fields are injected through the static setters and must be
 * set before any accept call, because accept reads them without null checks. Message texts come
 * from a masked string table that is unmasked once when the class loads.
 */
package com.apptimize;

class LoggingVisitor extends AcceptAllVisitor {

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    private LoggingVisitor() { }

    /**
     * The marker argument is not kept; construction just delegates to the private no-argument
     * constructor.
     */
    LoggingVisitor(AccessMarker marker) {
        this();
    }

    // Strings are stored masked with a rotating five-value XOR key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        // Each char is XORed with one of five masks picked by index mod 5; for example index 7
        // gives 7 % 5 = 2, so mask 34. XOR is its own inverse, so this same step both masks and
        // unmasks.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 68;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public boolean accept(Versions versions) {
        // Versions are logged only when the user is neither opted out nor paused.
        if (!consentState.isOptedOut() && !consentState.isPaused()) {
            Log2.debug(DataSyncManager.TAG, STRINGS[7]);
        }
        return true;
    }

    @Override
    public boolean accept(Variant variant) {
        // The variant name and id line uses the same consent gate, and an active override adds a
        // warning inside that gate.
        if (!consentState.isOptedOut() && !consentState.isPaused()) {
            Log2.debug(DataSyncManager.TAG, STRINGS[3] + variant.getName() + STRINGS[2] + variant.getId());
            if (overrideState.isActive()) {
                Log2.warn(DataSyncManager.TAG, STRINGS[5]);
            }
        }

        // An active override short-circuits: its line is logged regardless of consent and the
        // method returns before the evaluation check, so the evaluation line never appears while
        // an override is active.
        if (overrideState.isActive()) {
            Log2.debug(DataSyncManager.TAG, STRINGS[1] + variant.getId() + STRINGS[6] + variant.getName());
            return true;
        }

        // With no override, a true evaluation value logs one more line; either way the visit is
        // accepted.
        if (evaluation.getValue()) {
            Log2.debug(DataSyncManager.TAG, STRINGS[4] + variant.getId() + STRINGS[0] + variant.getName());
        }

        return true;
    }

    /**
     * Each static setter stores the state in the given visitor and returns the same value, so a
     * caller can assign and use it in one expression.
     */
    static ConsentState setConsentState(LoggingVisitor visitor, ConsentState value) {
        visitor.consentState = value;
        return value;
    }

    static OverrideState setOverrideState(LoggingVisitor visitor, OverrideState value) {
        visitor.overrideState = value;
        return value;
    }

    static EvaluationConverter setEvaluationConverter(LoggingVisitor visitor, EvaluationConverter value) {
        visitor.evaluation = value;
        return value;
    }

    private OverrideState overrideState;
    private EvaluationConverter evaluation;
    private ConsentState consentState;
}
