// Stand-in for the IDE.
package com.jetbrains.cidr.execution.debugger.memory;

import java.util.ArrayList;
import java.util.List;

public final class MemoryHunks extends ArrayList<MemoryHunk> {
  public MemoryHunks(List<MemoryHunk> hunks) { super(hunks); }
}
