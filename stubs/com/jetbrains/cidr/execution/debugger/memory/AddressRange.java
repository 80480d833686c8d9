// Stand-in for the IDE.
package com.jetbrains.cidr.execution.debugger.memory;

public final class AddressRange {
  private final Address myStart;
  private final Address myEndInclusive;

  public AddressRange(Address start, Address endInclusive) {
    myStart = start;
    myEndInclusive = endInclusive;
  }

  public Address getStart() { return myStart; }
  public long getSize() { return myEndInclusive.getUnsignedLong() - myStart.getUnsignedLong() + 1; }
  @Override
  public String toString() { return myStart + ".." + myEndInclusive; }
}
