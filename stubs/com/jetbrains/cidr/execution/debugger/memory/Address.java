// Stand-in for the IDE.
package com.jetbrains.cidr.execution.debugger.memory;

public final class Address implements Comparable<Address> {
  private final long myValue;
  private Address(long value) { myValue = value; }
  public static Address fromUnsignedLong(long value) { return new Address(value); }
  public long getUnsignedLong() { return myValue; }
  public Address plus(long offset) { return new Address(myValue + offset); }
  public Address minus(long offset) { return new Address(myValue - offset); }
  @Override
  public int compareTo(Address o) { return Long.compareUnsigned(myValue, o.myValue); }
  @Override
  public boolean equals(Object o) { return o instanceof Address && ((Address)o).myValue == myValue; }
  @Override
  public int hashCode() { return Long.hashCode(myValue); }
  @Override
  public String toString() { return String.format("0x%08x", myValue); }
}
