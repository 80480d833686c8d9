// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.toolchains;

import java.util.List;

public class CPPToolchains {
  public static CPPToolchains getInstance() { return new CPPToolchains(); }
  /**
   * Always gives one toolchain named Default, whereas the IDE returns the toolchains set up in its
   * settings.
   */
  public List<Toolchain> getToolchains() { return List.of(new Toolchain("Default")); }
  public record Toolchain(String name) {
    public String getName() { return name; }
  }
}
