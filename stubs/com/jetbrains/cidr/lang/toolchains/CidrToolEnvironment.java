// Stand-in for the IDE.
package com.jetbrains.cidr.lang.toolchains;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.cidr.system.HostMachine;

public class CidrToolEnvironment {
  public enum PrepareFor {BUILD, RUN}
  public HostMachine getHostMachine() { return HostMachine.LOCAL; }
  public String toEnvPath(String path) { return path; }

  /** Readies a command line to run in this environment; the local machine needs nothing. */
  public void prepare(GeneralCommandLine commandLine, PrepareFor prepareFor) throws ExecutionException {
  }
}
