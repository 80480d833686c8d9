// Stand-in for the IDE.
package com.intellij.util.io;

public final class IOUtil {
  public static boolean isAscii(String str) { return str.chars().allMatch(c -> c < 128); }
}
