// Stand-in for the IDE.
package com.jetbrains.cidr.execution.debugger.memory;

public final class MemoryHunk {
  public final AddressRange range;
  public final byte[] bytes;

  public MemoryHunk(Address start, byte[] bytes) {
    this.range = new AddressRange(start, start.plus(bytes.length - 1));
    this.bytes = bytes;
  }
}
