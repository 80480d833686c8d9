// Stand-in for the IDE.
package com.intellij.util;

public final class SystemProperties {
  public static String getUserHome() { return System.getProperty("user.home"); }
  public static String getJavaHome() { return System.getProperty("java.home"); }
}
