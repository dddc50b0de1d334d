/*
 * Reads a one-key JSON object as a name and a value; the parent class also receives the whole
 * object.
 */
package com.apptimize;

import org.json.JSONObject;

// A property change {property: value}, whose value a converter can turn into the property's type.
public class ConvertibleItem extends PropertyChange {
    private final String name;
    private final Object value;

    ConvertibleItem(JSONObject json) {
        super(json);
        // Takes the first key the iterator yields; an empty object throws NoSuchElementException,
        // and a JSON null value becomes Java null.
        this.name = json.keys().next();
        this.value = json.isNull(name) ? null : json.opt(name);
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
