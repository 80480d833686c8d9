// Stand-in for the IDE.
package com.intellij.execution.executors;

import com.intellij.execution.*;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.cidr.execution.CidrCommandLineState;

public class DefaultDebugExecutor extends Executor {
  /**
   * A new executor on each call, unlike the IDE, which gives its one registered instance.
   */
  public static DefaultDebugExecutor getDebugExecutorInstance() { return new DefaultDebugExecutor(); }

  /** Returns once the debugger has connected; answers the GDB server's process. */
  public ProcessHandler execute(ExecutionEnvironment environment) throws ExecutionException {
    final CidrCommandLineState state = (CidrCommandLineState)environment.getRunProfile().getState(this, environment);
    return state.getLauncher().startDebugSession(state).getDebugProcess().getProcessHandler();
  }
}
