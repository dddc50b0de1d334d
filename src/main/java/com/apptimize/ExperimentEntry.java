/*
 * An immutable pair of name and id; the id is a boxed Long.
 */
package com.apptimize;

/* One experiment of the current snapshot: its name and id */
public class ExperimentEntry {
    private final String name;
    private final Long id;

    public ExperimentEntry(String name, Long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }
}
