// Stand-in for the IDE: the debug sessions of a project.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.ui.XDebugTabLayouter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerManager {
  private static final Key<XDebuggerManager> KEY = Key.create("XDebuggerManager");
  final List<XDebugSession> mySessions = new CopyOnWriteArrayList<>();

  public static synchronized XDebuggerManager getInstance(Project project) {
    if (project.getUserData(KEY) == null) project.putUserData(KEY, new XDebuggerManager());
    return project.getUserData(KEY);
  }

  public interface Starter {
    XDebugProcess start(XDebugSession session) throws ExecutionException;
  }

  /** The process's console and its layouter's contents become tabs of the session's window. */
  public XDebugSession startSession(Project project, String name, Starter starter) throws ExecutionException {
    final XDebugSession session = new XDebugSession(project);
    session.myProcess = starter.start(session);
    final XDebugTabLayouter layouter = session.myProcess.createTabLayouter();
    layouter.registerConsoleContent(session.getUI(), session.myConsole = session.myProcess.createConsole());
    layouter.registerAdditionalContent(session.getUI());
    session.getUI().show(name);
    mySessions.add(session);
    return session;
  }

  public XDebugSession getDebugSession(ExecutionConsole console) {
    return mySessions.stream().filter(s -> s.myConsole == console).findFirst().orElse(null);
  }

  /**
   * Gives the last started session in this stub, while the IDE gives the session that is currently
   * active.
   */
  public XDebugSession getCurrentSession() { return mySessions.isEmpty() ? null : mySessions.get(mySessions.size() - 1); }
}
