/*
 * Converts between raw URI strings and DrawableSpecs. fromRaw parses the string and, in a
 * tracker-backed instance, records the URI; toRaw asks the session resolver for the drawable's
 * URI.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

// Converts image URIs (the raw values of image properties) to DrawableSpecs and back through an image
// session; the image loader's own converters only record the URIs they see.
public class ConverterFactory implements TypeConverter<String, DrawableSpec> {
    // ViewHook kind of properties converted through the image loader
    static final int CONVERTED = Flags.SIMPLE + 1;

    /**
     * Set only by forSession; toRaw needs it.
     */
    private final DrawableResolver resolver;
    /**
     * Set only by create; fromRaw records URIs only when it is present.
     */
    private final ResultTracker tracker;

    ConverterFactory(DrawableResolver resolver, ResultTracker tracker) {
        this.resolver = resolver;
        this.tracker = tracker;
    }

    public static ConverterFactory forSession(DrawableResolver resolver) {
        return new ConverterFactory(resolver, null);
    }

    public static ConverterFactory create(ResultTracker tracker) {
        return new ConverterFactory(null, tracker);
    }

    @Override
    public DrawableSpec fromRaw(String raw) {
        try {
            // A malformed string surfaces as an ImageException wrapping the URISyntaxException.
            URI uri = new URI(raw);
            if (tracker != null) {
                tracker.add(uri);
            }
            return new DrawableSpec(uri, null);
        } catch (URISyntaxException e) {
            throw new ImageException(e);
        }
    }

    @Override
    public String toRaw(DrawableSpec value) {
        try {
            URI uri = resolver.toUri(value.getDrawable());
            if (uri == null) {
                // A drawable the resolver can't map to a URI throws ImageUnavailableException
                // rather than returning null.
                throw new ImageUnavailableException();
            }
            return uri.toString();
        } catch (URISyntaxException e) {
            // A URISyntaxException from toUri is wrapped the same way as in fromRaw.
            throw new ImageException(e);
        }
    }

    @Override
    public Class<String> rawType() {
        return String.class;
    }

    @Override
    public Class<DrawableSpec> targetType() {
        return DrawableSpec.class;
    }
}
