// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.execution.remote;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;

public class CLionRemoteRunConfigurationKt {
  public static void checkDebuggerToolchain(CPPToolchains.Toolchain toolchain, com.intellij.openapi.project.Project project) throws RuntimeConfigurationException {
    if (!CPPToolchains.getInstance().getToolchains().contains(toolchain)) throw new RuntimeConfigurationException("No toolchain " + toolchain.getName());
  }
}
