package com.apptimize;

// A config value that is an image to load.
class ListItemValue extends VariantKeys {
    private final ImageRequest request;
    final ValueKind kind;
    final ValueScope scope;

    ListItemValue(ImageRequest request, ValueKind kind, ValueScope scope) {
        this.request = request;
        this.kind = kind;
        this.scope = scope;
    }

    ImageRequest getImageRequest() {
        return request;
    }
}
