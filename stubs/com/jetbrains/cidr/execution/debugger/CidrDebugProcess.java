// Stand-in for the IDE: a debug process whose commands run in order on one debugger thread.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.*;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.*;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;
import java.util.concurrent.*;

public abstract class CidrDebugProcess extends XDebugProcess {
  protected final RunParameters myRunParameters;
  protected final TextConsoleBuilder.Console myConsole;
  /** The start's indicator; stopping cancels it. */
  protected final ProgressIndicator myIndicator = new ProgressIndicator();
  private final GDBDriver myDriver;
  private final ExecutorService myThread = Executors.newSingleThreadExecutor();

  protected CidrDebugProcess(RunParameters runParameters, XDebugSession session, TextConsoleBuilder consoleBuilder) {
    super(session);
    myRunParameters = runParameters;
    myConsole = consoleBuilder.getConsole();
    myDriver = new GDBDriver(session);
  }

  public interface DebuggerCommand {
    void run(DebuggerDriver driver) throws ExecutionException, DebuggerCommandException;
  }

  public interface SuspendedDebuggerCommand<T> {
    T call(DebuggerDriver driver) throws ExecutionException, DebuggerCommandException;
  }

  public Project getProject() { return getSession().getProject(); }
  public GDBDriver getDriver() { return myDriver; }
  public ExecutionConsole createConsole() { return myConsole; }

  public CompletableFuture<Void> postCommand(DebuggerCommand command) {
    return postCommand((SuspendedDebuggerCommand<Void>)driver -> {
      command.run(driver);
      return null;
    });
  }

  /** After the session's end, the future fails. */
  public <T> CompletableFuture<T> postCommand(SuspendedDebuggerCommand<T> command) {
    final CompletableFuture<T> result = new CompletableFuture<>();
    try {
      myThread.execute(() -> {
        try {
          result.complete(command.call(myDriver));
        }
        catch (Throwable e) { result.completeExceptionally(e); }
      });
    }
    catch (RejectedExecutionException e) { result.completeExceptionally(e); }
    return result;
  }

  protected void doDisconnectTarget(DebuggerDriver.Inferior inferior, boolean shouldDestroy) throws ExecutionException, DebuggerCommandException {
    myDriver.disconnect();
  }

  /** Disconnects a connected target after the commands posted before, then ends the debugger thread. */
  public void stop() {
    myIndicator.cancel();
    try {
      postCommand(driver -> { if (driver.getState() != DebuggerDriver.TargetState.DETACHED) doDisconnectTarget(myDriver.new Inferior(), true); }).get();
    }
    catch (Exception e) { System.out.println("[gdb] disconnect failed: " + e.getMessage()); }
    myThread.shutdown();
  }
}
