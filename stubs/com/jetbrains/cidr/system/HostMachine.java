// Stand-in for the IDE.
package com.jetbrains.cidr.system;

import java.nio.file.Path;

public class HostMachine {
  public static final HostMachine LOCAL = new HostMachine();
  public Path getTempDirectory() { return Path.of(System.getProperty("java.io.tmpdir")); }
}
