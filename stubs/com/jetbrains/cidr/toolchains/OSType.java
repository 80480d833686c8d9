// Stand-in for the IDE.
package com.jetbrains.cidr.toolchains;

import com.intellij.openapi.util.SystemInfo;

public enum OSType {
  WIN, MAC, LINUX;
  public static OSType getCurrent() { return SystemInfo.isWindows ? WIN : SystemInfo.isMac ? MAC : LINUX; }
}
