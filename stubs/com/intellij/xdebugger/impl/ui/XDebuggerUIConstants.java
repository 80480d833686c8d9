// Stand-in for the IDE.
package com.intellij.xdebugger.impl.ui;

public class XDebuggerUIConstants {
  public static String getCollectingDataMessage() { return "Collecting data..."; }
}
