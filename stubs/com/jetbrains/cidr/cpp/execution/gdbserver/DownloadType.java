// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.execution.gdbserver;

public enum DownloadType {ALWAYS, UPDATED_ONLY, NONE}
