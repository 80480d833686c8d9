// Stand-in for the IDE.
package com.jetbrains.cidr.execution.debugger.backend.gdb;

import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import java.io.File;

public class GDBDriver extends DebuggerDriver {
  public GDBDriver(XDebugSession session) { super(session); }
  public static String createConsoleCommand(String command) { return "-interpreter-exec console \"" + command.replace("\"", "\\\"") + "\""; }
  public void executeCommand(String command) { send(command); }
  public void interruptAndExecuteConsole(String command) { send(createConsoleCommand(command)); }

  public void connect(File executable, String remote) {
    send("-file-exec-and-symbols " + executable);
    send("-target-select remote " + remote);
    setState(TargetState.SUSPENDED);
  }

  public void disconnect() {
    send("-target-disconnect");
    setState(TargetState.DETACHED);
  }
}
