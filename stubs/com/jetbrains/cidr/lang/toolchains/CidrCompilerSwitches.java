// Stand-in for the IDE.
package com.jetbrains.cidr.lang.toolchains;

import java.util.ArrayList;
import java.util.List;

public class CidrCompilerSwitches {
  public enum Format {RAW}
  private final List<String> mySwitches;
  public CidrCompilerSwitches(List<String> switches) { mySwitches = new ArrayList<>(switches); }
  public List<String> getList(Format format) { return new ArrayList<>(mySwitches); }

  @Override
  public String toString() { return mySwitches.toString(); }
}
