// Stand-in for the IDE: a GDB debug process with its GDB server's process.
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.*;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;
import java.util.List;
import java.util.concurrent.Future;

public class GdbWithGdbServerProcess extends CidrDebugProcess {
  protected final CidrRemoteDebugParameters myRemoteParameters;
  private BaseProcessHandler<?> myServer;
  private Future<?> myStart;

  public GdbWithGdbServerProcess(RunParameters runParameters, CidrRemoteDebugParameters remoteParameters, XDebugSession session,
                                 TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(runParameters, session, consoleBuilder);
    myRemoteParameters = remoteParameters;
  }

  public void installServerProcess(BaseProcessHandler<?> gdbServerProcess) { myConsole.attachToProcess(myServer = gdbServerProcess); }
  public ProcessHandler getProcessHandler() { return myServer; }
  protected void warmup() throws ExecutionException {}

  /** On the debugger thread: warmup (under the start's indicator), connect, the commands; waits for them. */
  void start(List<String> commands) throws ExecutionException {
    myServer.startNotify();
    myStart = postCommand(driver -> {
      final ExecutionException[] failure = {null};
      ProgressManager.getInstance().runProcess(() -> {
        try {
          warmup();
        }
        catch (ExecutionException e) { failure[0] = e; }
      }, myIndicator);
      if (failure[0] != null) throw failure[0];
      if (myIndicator.isCanceled()) throw new ExecutionException("The session was stopped");
      System.out.println("[gdb] warm-up finished");
      getDriver().connect(myRunParameters.getExecutable(), myRemoteParameters.getRemoteCommand());
      for (String command : commands) getDriver().executeCommand(command);
    });
    try {
      myStart.get();
    }
    catch (Exception e) { throw e.getCause() instanceof ExecutionException ? (ExecutionException)e.getCause() : new ExecutionException(e); }
  }

  /** Disconnects, then ends the server; one still warming up is ended first, which ends the warm-up. */
  public void stop() {
    if (myStart == null || !myStart.isDone()) myServer.destroyProcess();
    super.stop();
    myServer.destroyProcess();
    if (myServer.isStartNotified()) myServer.waitFor();
  }
}
