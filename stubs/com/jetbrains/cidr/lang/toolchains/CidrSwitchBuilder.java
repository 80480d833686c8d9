// Stand-in for the IDE.
package com.jetbrains.cidr.lang.toolchains;

import com.jetbrains.cidr.toolchains.OSType;
import java.util.ArrayList;
import java.util.List;

public class CidrSwitchBuilder {
  private final List<String> mySwitches = new ArrayList<>();
  private final OSType myOsType;
  public CidrSwitchBuilder() { this(OSType.getCurrent()); }
  public CidrSwitchBuilder(OSType osType) { myOsType = osType; }
  public OSType getOsType() { return myOsType; }

  public CidrSwitchBuilder addSwitch(String value) {
    mySwitches.add(value);
    return this;
  }

  public List<String> buildRaw() { return new ArrayList<>(mySwitches); }
}
