/*
 * A callback given both the preferences and their editor, to make one change.
 */
package com.apptimize;

import android.content.SharedPreferences;

/* One edit of the SDK's preferences, run by PreferenceEditTask */
interface PreferenceModifier {
    void modify(SharedPreferences preferences, SharedPreferences.Editor editor);
}
