/*
 * Static accessors that read an ApptimizeVar's default value, name, type and nested type directly
 * from its fields.
 */
package com.apptimize;

public class VarAccessor {
    
    public static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }
    
    public static String getName(ApptimizeVar<?> var) {
        return var.name;
    }
    
    public static String getType(ApptimizeVar<?> var) {
        return var.type;
    }
    
    public static String getNestedType(ApptimizeVar<?> var) {
        return var.nestedType;
    }
    
    /**
     * The key is built from type, nested type and name, in that order, through
     * VariantKeys.buildKey.
     */
    public static String getKey(ApptimizeVar<?> var) {
        return VariantKeys.buildKey(var.type, var.nestedType, var.name);
    }
}
