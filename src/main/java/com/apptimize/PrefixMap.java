package com.apptimize;

import java.util.HashMap;

// Aliases of view class names; none are known in this build.
final class PrefixMap extends HashMap<String, String> {
}
