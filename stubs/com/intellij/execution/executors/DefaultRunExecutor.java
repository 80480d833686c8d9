// Stand-in for the IDE.
package com.intellij.execution.executors;

import com.intellij.execution.*;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.*;

public class DefaultRunExecutor extends Executor {
  /**
   * Returns a new instance on each call, where the IDE gives its one registered executor.
   */
  public static DefaultRunExecutor getRunExecutorInstance() { return new DefaultRunExecutor(); }

  public ProcessHandler execute(ExecutionEnvironment environment) throws ExecutionException {
    if (environment.getRunProfile() instanceof RunConfigurationWithSuppressedDefaultRunAction) throw new ExecutionException("Only Debug is offered");
    final ProcessHandler handler = environment.getRunProfile().getState(this, environment).startProcess();
    new TextConsoleBuilder().getConsole().attachToProcess(handler);
    handler.startNotify();
    return handler;
  }
}
