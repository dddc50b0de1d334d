/*
 * Visitor that collects tracking data for the config's current decision into caller-owned
 * collections: each Event under that decision is stored by key, and each ListItemValue adds its
 * image request to records. setConfig and setConsentState must be called before traversal, since
 * the accept methods read both fields without null checks. Consent gates everything: suspended
 * tracking records nothing, and tracking that is neither allowed nor forced only logs.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

class EventVisitor extends AcceptAllVisitor
{
    private static final String[] strings;

    // Decodes the XOR-encoded string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 101;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 22;
                        break;
                    default:
                        key = 114;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            strings[i] = new String(chars).intern();
        }
    }

    private final AppContext sdk;
    private final Map<String, Long> timestamps;
    private final Map<String, Event> eventsByKey;
    private final List<ImageRequest> records;
    private ConsentState consentState;
    private Config config;

    public EventVisitor(final Map<String, Event> eventsByKey, final Map<String, Long> timestamps,
                        final List<ImageRequest> records, final AppContext sdk) {
        this.eventsByKey = eventsByKey;
        this.timestamps = timestamps;
        this.records = records;
        this.sdk = sdk;
    }

    /**
     * Only logs; it never records anything and always returns true.
     */
    @Override
    public boolean accept(final Decision decision) {
        if(!consentState.isTrackingAllowed() && !consentState.isTrackingForced()) {
            Log2.debug(DataSyncManager.TAG, strings[1] + decision.getName());
        }
        if(!consentState.isTrackingSuspended()) {
            Log2.debug(DataSyncManager.TAG, strings[0] + decision.getName());
        }
        return true;
    }

    @Override
    public boolean accept(final VariantKeys variant)
    {
        // Variants reached while there is no current decision are ignored.
        if(config.getCurrentDecision() != null) {
            process(config.getCurrentDecision(), variant);
        }
        return true;
    }

    private void process(final Decision decision, final VariantKeys variant) {
        // Suspension wins even over forced tracking: nothing is recorded or logged.
        if(consentState.isTrackingSuspended()) return;

        if(!(consentState.isTrackingAllowed() || consentState.isTrackingForced())) {
            Log2.debug(DataSyncManager.TAG, strings[3] + decision.getName());
            return;
        }

        if (variant instanceof Event) {
            final Event event = (Event) variant;
            final String eventKey = event.getKey();
            // A repeated key gets a warning, worded differently for exposure events, and is then
            // overwritten, so the last event seen for a key wins along with its timestamp.
            if (eventsByKey.containsKey(eventKey)) {
                if (event instanceof ExposureEvent) {
                    Log2.warn(DataSyncManager.TAG, strings[6] + VariantKeys.formatKey(eventKey) + strings[4]);
                } else {
                    Log2.warn(DataSyncManager.TAG, strings[5] + VariantKeys.formatKey(eventKey) + strings[2]);
                }
            }
            eventsByKey.put(eventKey, event);
            // The timestamp map receives the decision's id, not a clock time.
            timestamps.put(eventKey, decision.getId());
            return;
        }

        // Any other variant type is skipped.
        if (variant instanceof ListItemValue) {
            records.add(((ListItemValue)variant).getImageRequest());
        }
    }

    /**
     * Package-level static setters; each returns the value it stores so the call can be used
     * inline.
     */
    static Config setConfig(EventVisitor visitor, Config config) {
        visitor.config = config;
        return config;
    }

    static ConsentState setConsentState(EventVisitor visitor, ConsentState consentState) {
        visitor.consentState = consentState;
        return consentState;
    }
}
