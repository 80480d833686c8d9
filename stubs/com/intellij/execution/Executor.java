// Stand-in for the IDE.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

public abstract class Executor {
  /** Starts the environment's configuration; answers its process. */
  public abstract ProcessHandler execute(ExecutionEnvironment environment) throws ExecutionException;
}
