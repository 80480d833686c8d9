// Stand-in for the IDE.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ExecutionEnvironment;

public abstract class CommandLineState {
  /**
   * The environment is dropped here; the IDE's class keeps it for getEnvironment.
   */
  protected CommandLineState(ExecutionEnvironment environment) {}
  public abstract com.intellij.execution.process.ProcessHandler startProcess() throws com.intellij.execution.ExecutionException;
}
