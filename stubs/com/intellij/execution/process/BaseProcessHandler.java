// Stand-in for the IDE.
package com.intellij.execution.process;

public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  protected final T myProcess;
  private final String myCommandLine;

  protected BaseProcessHandler(T process, String commandLine) {
    myProcess = process;
    myCommandLine = commandLine;
  }

  public String getCommandLine() { return myCommandLine; }

  @Override
  protected void destroyProcessImpl() {
    myProcess.descendants().forEach(ProcessHandle::destroy);
    myProcess.destroy();
  }
}
