/*
 * defaultKind always answers USER, so listed keys come from the user scope.
 */
package com.apptimize;

// The attribute kind the dashboard lists keys of: the app's own attributes.
final class AttributeKind {
    private AttributeKind() {
    }

    static AttributeScope defaultKind() {
        return AttributeScope.USER;
    }
}
