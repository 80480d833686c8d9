// Stand-in for the IDE.
package com.jetbrains.cidr.execution.debugger.backend;

public class DebuggerCommandException extends Exception {
  public DebuggerCommandException(String message) { super(message); }
}
