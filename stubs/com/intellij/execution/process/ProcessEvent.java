// Stand-in for the IDE.
package com.intellij.execution.process;

public class ProcessEvent {
  private final ProcessHandler mySource;
  private final String myText;
  private final int myExitCode;
  public ProcessEvent(ProcessHandler source, String text) { this(source, text, 0); }
  public ProcessEvent(ProcessHandler source, int exitCode) { this(source, null, exitCode); }

  private ProcessEvent(ProcessHandler source, String text, int exitCode) {
    mySource = source;
    myText = text;
    myExitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() { return mySource; }
  public String getText() { return myText; }
  public int getExitCode() { return myExitCode; }
}
