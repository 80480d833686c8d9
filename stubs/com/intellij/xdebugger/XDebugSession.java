// Stand-in for the IDE: a debug session with its window.
package com.intellij.xdebugger;

import com.intellij.execution.ui.*;
import com.intellij.openapi.project.Project;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebugSession {
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private final RunnerLayoutUi myUI = new RunnerLayoutUi();
  private final Project myProject;
  XDebugProcess myProcess;
  ExecutionConsole myConsole;
  XDebugSession(Project project) { myProject = project; }
  public XDebugProcess getDebugProcess() { return myProcess; }
  public Project getProject() { return myProject; }
  public RunnerLayoutUi getUI() { return myUI; }
  public ExecutionConsole getConsoleView() { return myConsole; }
  public void addSessionListener(XDebugSessionListener listener) { myListeners.add(listener); }
  /**
   * Takes no suspend context here, unlike the IDE's, which takes one.
   */
  public void positionReached() { myListeners.forEach(XDebugSessionListener::sessionPaused); }

  public void stop() {
    if (!XDebuggerManager.getInstance(myProject).mySessions.remove(this)) return;
    myProcess.stop();
    myListeners.forEach(XDebugSessionListener::sessionStopped);
    myUI.close();
  }
}
