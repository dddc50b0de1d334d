package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StackGuard {

  private static final String[] STRINGS = {
      decode(""),
      decode("")
  };

  private static final String tag = StackGuard.class.getSimpleName();

  // Strings are stored masked with a rotating five-value XOR key.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 14;
          break;
        case 1:
          mask = 70;
          break;
        case 2:
          mask = 11;
          break;
        case 3:
          mask = 93;
          break;
        default:
          mask = 95;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
  }
  
  /**
   * Return true if the specified stack trace element matches the specified method
   */
  private static boolean isSameFrame(StackTraceElement ste, Method method) {
    if (ste.getClassName().equals(method.getDeclaringClass().getName())) {
      if (ste.getMethodName().equals(method.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check if there's any duplicates of the same (class, method)
   * in the given list of methods.
   *
   * @param hookMethods
   *   The list of methods in the hook.
   * @return
   *   True if there is a duplicate method, false if there is no duplicate.
   */
  private static boolean hasDuplicateMethod(List<Method> hookMethods) {
    for (Method aMethod : hookMethods) {
      for (Method bMethod : hookMethods) {
        if (aMethod.equals(bMethod)) {
          continue;
        }
        if (aMethod.getDeclaringClass().equals(bMethod.getDeclaringClass())) {
          if (aMethod.getName().equals(bMethod.getName())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Check if a line of the specified method appears more than once on the stack.
   *
   * @param steArr
   *   The stack trace to search.
   * @param hookMethod
   *   The method whose frames are compared.
   * @return
   *   True if this line has been seen more than once, false if not.
   */
  private static boolean hasRepeatedLine(StackTraceElement[] steArr, Method hookMethod) {
    Set<Integer> seenLines = new HashSet<Integer>();
    for (StackTraceElement ste : steArr) {
      if (isSameFrame(ste, hookMethod)) {
        if (seenLines.contains(ste.getLineNumber())) {
          return true;
        }
        seenLines.add(ste.getLineNumber());
      }
    }
    return false;
  }

  /**
   * Check to see if the specified hook has been executed too many
   * times on the stack.
   *
   * @param hook The hook whose methods are checked.
   * @param method The specific method we're checking for.
   */
  public static void checkRecursion(ViewHook<?, ?, ?> hook, Method method) {
    // Loop over all methods in the hook
    List<Method> hookMethods = hook.getHookMethods();
    for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
      for (Method hookMethod : hookMethods) {
        // Check if this stacktrace element is the same as one of the hook methods.
        if (isSameFrame(ste, hookMethod)) {
          boolean allowed = false;
          // If this is the method, then we might need to prevent logging.
          if (isSameFrame(ste, method)) {
            allowed = true;
            // Duplicate hook methods are not allowed.
            if (hasDuplicateMethod(hookMethods)) {
              allowed = false;
            }
            // The same line appearing twice means real recursion.
            if (hasRepeatedLine(Thread.currentThread().getStackTrace(), hookMethod)) {
              allowed = false;
            }
          }

          if (!allowed) {
            Log2.error(tag, STRINGS[1] + hook.getPropertyName() + STRINGS[0], new Exception());
          }
        }
      }
    }
  }

}
