/*
 * Writes to Logcat only while ACTIVATED is true, tagging each entry with the calling class, method
 * and line, e.g. "pkg.Foo.bar:42".
 */
package com.garbetra.util;

import android.util.Log;

public class Logger {

  public static boolean ACTIVATED = false;

  public static void i(String msg) {
    if (ACTIVATED) {
      Log.i(buildTag(), msg);
    }
  }

  public static void d(String msg) {
    if (ACTIVATED) {
      Log.d(buildTag(), msg);
    }
  }

  public static void e(String msg, Throwable t) {
    if (ACTIVATED) {
      Log.e(buildTag(), msg, t);
    }
  }

  private static String buildTag() {
    Exception ex = new Exception();
    StackTraceElement[] stack = ex.getStackTrace();
    // Index 2 skips buildTag and the i, d or e method, so those methods must call buildTag
    // directly.
    String className = stack[2].getClassName();
    String methodName = stack[2].getMethodName();
    int line = stack[2].getLineNumber();
    return String.format("%1$s.%2$s:%3$d", className, methodName, line);
  }

}
