/*
 * Supplies the result of running a named Apptimize test, deciding under Apptimize.lock how the
 * test is invoked. If the call guard's verbose log returns true, or forced variants are on but
 * none is set for this test, or no experiment runner exists, the test goes through
 * ExperimentRunner.invokeTest with null variant arguments. Otherwise the forced variant is run
 * through runTestMethod, or the options are applied and the runner's runTest chooses.
 */
package com.apptimize;

final class TestRuntimeExceptionSupplier implements ExceptionSupplier<RuntimeException>
{
  /**
   * Captured at construction and read on every call.
   */
  final ApptimizeTest    test;
  final String           testName;
  final ApptimizeOptions options;

  private static final String[] strings;

  static
  {
    String[] messages = new String[3];

    messages[0] = decode("");
    messages[1] = decode("");
    messages[2] = decode("");

    strings = messages;
  }

  private static String decode(final String encoded)
  {
    char[] chars = encoded.toCharArray();

    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 16;
          break;
        case 1:
          key = 83;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 57;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

  TestRuntimeExceptionSupplier(final ApptimizeTest test, final String testName, final ApptimizeOptions options)
  {
    this.test = test;
    this.testName = testName;
    this.options = options;
  }

  @Override
  public RuntimeException call()
  {
    // The checks and the call they choose all happen while Apptimize.lock is held, in one critical
    // section with other code that locks it.
    synchronized (Apptimize.lock)
    {
      // A null callGuard skips this branch; only a true result from log sends the test to
      // invokeTest.
      if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.tag, strings[0]))
      {
        return ExperimentRunner.invokeTest(test, null, testName, null);
      }

      //Use the forced variant for this test, if there is one.
      else if (Apptimize.forcedVariantsEnabled)
      {
        // No forced variant for this test falls back to invokeTest with nulls; otherwise the
        // stored variant is looked up again and passed to runTestMethod.
        if (Apptimize.forcedVariants.get(testName) == null)
        {
          Log2.debug(Apptimize.tag, strings[2] + testName);
          return ExperimentRunner.invokeTest(test, null, testName, null);
        }
        else
        {
          return Apptimize.experimentRunner.runTestMethod(test, testName, Apptimize.forcedVariants.get(testName));
        }
      }

      //Run the test.
      else
      {
        if (Apptimize.experimentRunner == null)
        {
          Log2.error(Apptimize.tag, strings[1]);
          return ExperimentRunner.invokeTest(test, null, testName, null);
        }
        else
        {
          // Options are applied with UpdateTrigger.TEST only on this path, just before runTest.
          Apptimize.applyOptions(options, UpdateTrigger.TEST);
          return Apptimize.experimentRunner.runTest(testName, test);
        }
      }
    }
  }
}
