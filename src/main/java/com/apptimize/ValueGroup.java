/*
 * Wraps one ImageRequestSet in a final field set at construction.
 */
package com.apptimize;

class ValueGroup {
    final ImageRequestSet content;

    ValueGroup(ImageRequestSet content) {
        this.content = content;
    }
}
