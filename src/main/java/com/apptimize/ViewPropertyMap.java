/*
 * HashMap of view properties seeded in the constructor with an entry under a fixed class-name key,
 * holding what PreferenceKeys.resolveKey returns for the view class name, plus extraKey mapped to
 * extraValue when extraValue is non-null. The three constructor arguments are also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewPropertyMap extends HashMap<String, Object>
{
  final Class   viewClass;
  final Integer extraValue;
  final String  extraKey;

  private static final String classNameKey;

  static
  {
    // Builds classNameKey once at class load with the same cycling five-key XOR used by the other
    // classes, then interns it.
    char[] chars = "".toCharArray();

    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 39;
          break;
        case 1:
          key = 84;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 115;
          break;
        default:
          key = 49;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    classNameKey = new String(chars).intern();
  }

  ViewPropertyMap(final Class viewClass, final Integer extraValue, final String extraKey)
  {
    // viewClass must be non-null, since its name is read; a null extraValue leaves extraKey out of
    // the map.
    super();
    this.viewClass = viewClass;
    this.extraValue = extraValue;
    this.extraKey = extraKey;

    put(classNameKey, PreferenceKeys.resolveKey(viewClass.getName()));

    if (extraValue != null)
    {
      put(extraKey, extraValue);
    }
  }
}
