// Stand-in for the IDE: a range of target memory, both ends included.
package com.jetbrains.cidr.execution.debugger.memory;

public record AddressRange(Address start, Address endInclusive) {
  public Address getStart() { return start; }
  public long getSize() { return endInclusive.getUnsignedLong() - start.getUnsignedLong() + 1; }
  @Override
  public String toString() { return start + ".." + endInclusive; }
}
