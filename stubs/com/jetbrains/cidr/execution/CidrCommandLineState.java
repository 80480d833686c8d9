// Stand-in for the IDE.
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher;

public class CidrCommandLineState extends CommandLineState {
  private final GdbServerLauncher myLauncher;
  public CidrCommandLineState(ExecutionEnvironment environment, GdbServerLauncher launcher) { super(environment); myLauncher = launcher; }
  public GdbServerLauncher getLauncher() { return myLauncher; }
  public ProcessHandler startProcess() throws ExecutionException { return myLauncher.createProcess(this); }
}
