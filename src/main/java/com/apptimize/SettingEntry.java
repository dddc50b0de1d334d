/*
 * parser and handler can be changed and start null; marker is fixed at construction.
 */
package com.apptimize;

/* A registered setting: its parser and handler */
class SettingEntry<T> {
    final Object marker;
    ValueParser<T> parser;
    SettingHandler<T> handler;

    SettingEntry(Object marker) {
        this.marker = marker;
    }
}
