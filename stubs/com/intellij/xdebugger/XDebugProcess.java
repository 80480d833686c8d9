// Stand-in for the IDE.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.ui.XDebugTabLayouter;

public abstract class XDebugProcess {
  private final XDebugSession mySession;
  protected XDebugProcess(XDebugSession session) { mySession = session; }
  public XDebugSession getSession() { return mySession; }
  public XDebugTabLayouter createTabLayouter() { return new XDebugTabLayouter() {}; }
  public abstract ExecutionConsole createConsole();
  public abstract ProcessHandler getProcessHandler();
  public abstract void stop();
}
