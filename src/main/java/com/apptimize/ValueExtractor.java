/*
 * Turns ValueSource objects into lists of VariantKeys and packages them for callers. buildValues
 * picks the value class from the runtime type of the source; buildEntry wraps that list with the
 * source timestamp and a derived path key into ExtractedValues, and buildValue adds the request
 * metadata. putTimestampedValue, putKeyedValue and collectByKey place the results into maps, the
 * last two keeping only Event results keyed by the event's own key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueExtractor {

    /**
     * Stores the built entry under the source's timestamp; a source with no value leaves the map
     * untouched, and a second entry with the same timestamp replaces the first.
     */
    public static void putTimestampedValue(ValueRequest request, Map<Long, ValueEntry> out) {
        final long t = request.source.getTimestamp();
        ValueEntry valueEntry = buildValue(request);

        if (valueEntry == null) {
            return;
        }

        out.put(t, valueEntry);
    }

    /**
     * Only the first built value counts, and only when it is an Event; its key indexes both output
     * maps, so a later call with the same key overwrites both the event and its timestamp.
     */
    public static void putKeyedValue(ValueRequest request, Map<String, Event> outKeys, Map<String, Long> eventTimestamps) {
        final String codeKey = request.codeKey;
        final long t = request.source.getTimestamp();
        ValueEntry valueEntry = buildValue(request);

        // An empty list, which a ListValueSource with no requests produces, stops here so that
        // get(0) below cannot fail.
        if (valueEntry == null || valueEntry.value.getValues().isEmpty()) {
            return;
        }

        final VariantKeys event = valueEntry.value.getValues().get(0);

        if (event instanceof Event) {
            Event me = (Event) event;
            outKeys.put(me.getKey(), me);
            eventTimestamps.put(me.getKey(), t);
        }
    }

    /**
     * Returns null when buildValues returns null, which happens for a String, Integer or Double
     * source holding null.
     */
    public static ValueEntry buildValue(ValueRequest request) {
        final ExtractedValues value = buildEntry(
            request.source,
            request.codeKey);

        if (value == null) { return null; }

        return new ValueEntry(value, request.metadata);
    }

    private static ExtractedValues buildEntry(
            ValueSource source,
            String codeKey)
    {

        final long t = source.getTimestamp();
        // The path key is the prefix in STRINGS[0] followed by the decimal timestamp; for example,
        // timestamp 1500 appends 1500.
        String pathKey = STRINGS[0] + String.valueOf(t);

        List<VariantKeys> events = buildValues(source, codeKey);

        if (events == null) {
            return null;
        }

        return new ExtractedValues(
                ValueKind.EXTRACTED,
                ValueScope.EXTRACTED,
                t,
                null,
                codeKey,
                pathKey,
                events,
                null);
    }

    /**
     * Checks run in a fixed order, so a source matching several of these types is handled by the
     * first match. Scalar sources always give one element, even when their value is null; String,
     * Integer and Double sources give null for a null value; list sources give one ListItemValue
     * per image request across all groups, in order, possibly none.
     */
    public static List<VariantKeys> buildValues(ValueSource source, String codeKey) {
        if (source instanceof ScalarSource) {
            ScalarSource valueSource = (ScalarSource) source;
            return Collections.singletonList(new ExposureEvent(
                    codeKey,
                    valueSource.getValue(),
                    false,
                    ValueKind.EXTRACTED,
                    ValueScope.EXTRACTED));

        } else if (source instanceof StringValueSource) {
            String stringValue = ((StringValueSource) source).getValue();
            if (stringValue != null) {
                return Collections.singletonList(new StringExperimentValue(
                        codeKey,
                        stringValue,
                        false,
                        ValueKind.EXTRACTED,
                        ValueScope.EXTRACTED));
            } else {
                return null;
            }
        } else if (source instanceof IntegerSource){
            Integer value = ((IntegerSource) source).getValue();
            if (value != null) {
                return Collections.singletonList(new IntegerValue(
                        codeKey,
                        value,
                        false,
                        ValueKind.EXTRACTED,
                        ValueScope.EXTRACTED));
            } else {
                return null;
            }
        } else if(source instanceof DoubleSource) {
            Double value = ((DoubleSource) source).getValue();
            if (value != null) {
                return Collections.singletonList(new DoubleValue(
                        codeKey,
                        value,
                        false,
                        ValueKind.EXTRACTED,
                        ValueScope.EXTRACTED));
            } else {
                return null;
            }
        } else if (source instanceof ListValueSource){
            ListValueSource list = (ListValueSource) source;
            List<VariantKeys> result = new ArrayList<>();
            for (ValueGroup item : list.getGroups()) {
                for (ImageRequest url : item.content.getRequests()) {
                    result.add(new ListItemValue(
                            url,
                            ValueKind.EXTRACTED,
                            ValueScope.EXTRACTED));
                }
            }
            return result;
        } else {
            // Any other source type throws, and the exception reaches callers of buildValue,
            // putTimestampedValue, putKeyedValue and collectByKey.
            throw new IllegalArgumentException(STRINGS[1]);
        }
    }

    /**
     * Returns a new map, which is empty when the root is not a ValueCollectionSource. Entries are
     * filtered by their own key, but results are stored under the event's key.
     */
    public static Map<String, Event> collectByKey(ConfigSource ob, Set<String> keys) {
        Map<String, Event> result = new HashMap<>();
        if (ob.getRoot() instanceof ValueCollectionSource) {
            for (ConfigEntry entry : ((ValueCollectionSource) ob.getRoot()).getEntries()) {
                if (keys.contains(entry.getKey())) {
                    final ValueSource source = entry.getSource();
                    if (source != null) {
                        List<VariantKeys> values = buildValues(source, entry.getKey());
                        // Null or empty results are skipped, so this entry adds nothing.
                        if (values == null || values.isEmpty()) {
                            continue;
                        }
                        VariantKeys value = values.get(0);
                        if (value != null && value instanceof Event) {
                            Event event = (Event) value;
                            // When two entries yield the same event key, the one seen last is
                            // kept.
                            result.put(event.getKey(), event);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Filled once at class load by the static block below; index 0 prefixes path keys and index 1
     * is the message for unsupported sources.
     */
    private static final String[] STRINGS = new String[2];
    static {
        STRINGS[0] = decode("");
        STRINGS[1] = decode("");
    }

    // XOR-decodes an embedded string.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 41;
                    break;
            }
            // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so
            // the sixth character reuses the first key.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
