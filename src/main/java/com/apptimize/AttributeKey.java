/*
 * Also the key type of Apptimize.pendingAttributes, an EnumMap.
 */
package com.apptimize;

/* Keys of the values the UserIdStore holds */
enum AttributeKey {
    USER_ID
}
