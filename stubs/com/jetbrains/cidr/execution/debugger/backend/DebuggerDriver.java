// Stand-in for the IDE: the debugger with the device behind it: records and prints each command, keeps the target's state, reads zeros.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.debugger.memory.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DebuggerDriver {
  public enum TargetState {SUSPENDED, RUNNING, DETACHED}
  private final XDebugSession mySession;
  private final List<String> myCommands = new CopyOnWriteArrayList<>();
  private TargetState myState = TargetState.DETACHED;
  protected DebuggerDriver(XDebugSession session) { mySession = session; }
  public TargetState getState() { return myState; }
  public List<String> getCommands() { return myCommands; }

  protected void send(String command) {
    myCommands.add(command);
    System.out.println("[gdb] " + command);
  }

  /** The session hears of each suspension: after connecting and each step. */
  protected void setState(TargetState state) {
    myState = state;
    if (state == TargetState.SUSPENDED) mySession.positionReached();
  }

  public void stepInto(boolean forceStepIntoFramesWithNoDebugInfo, boolean stepByInstruction) throws DebuggerCommandException {
    send(stepByInstruction ? "-exec-step-instruction" : "-exec-step");
    setState(TargetState.SUSPENDED);
  }

  public MemoryHunks dumpMemory(AddressRange range) throws DebuggerCommandException {
    send("-data-read-memory-bytes " + range.getStart() + " " + range.getSize());
    return new MemoryHunks(List.of(new MemoryHunk(range.getStart(), new byte[(int)range.getSize()])));
  }

  public class Inferior {
    public DebuggerDriver getDriver() { return DebuggerDriver.this; }
  }
}
