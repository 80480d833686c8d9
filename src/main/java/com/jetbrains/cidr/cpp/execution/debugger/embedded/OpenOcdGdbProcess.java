/*
 * Runs a GDB debug session against an OpenOCD server process and waits for that server to report
 * its startup outcome before the session proceeds. installServerProcess attaches an
 * OpenOcdListener to the server's output, and warmup then waits on that listener's future, failing
 * the launch on ERROR and showing a notice on FLASH_SUCCESS. installServerProcess must run before
 * warmup, because warmup reads the listener it creates. The tab layout adds a peripheral tab after
 * the inherited content, and disconnecting first asks the server to shut down through GDB.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ui.content.Content;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.ui.XDebugTabLayouter;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.svd.SvdPanel;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

public class OpenOcdGdbProcess extends GdbWithGdbServerProcess {
  private OpenOcdListener myListener;

  public OpenOcdGdbProcess(@NotNull RunParameters runParameters,
                           @NotNull CidrRemoteDebugParameters remoteParameters,
                           @NotNull XDebugSession session,
                           @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(runParameters, remoteParameters, session, consoleBuilder);
  }

  @NotNull
  @Override
  public XDebugTabLayouter createTabLayouter() {
    final XDebugTabLayouter innerLayouter = super.createTabLayouter();
    // Wraps the inherited layouter and passes console registration through unchanged.
    return new XDebugTabLayouter() {
      @Override
      public @NotNull Content registerConsoleContent(@NotNull RunnerLayoutUi ui, @NotNull ExecutionConsole console) {
        return innerLayouter.registerConsoleContent(ui, console);
      }

      @Override
      public void registerAdditionalContent(@NotNull RunnerLayoutUi ui) {
        innerLayouter.registerAdditionalContent(ui);
        // Runs after the inherited registration, so the peripheral tab sits alongside the standard
        // tabs.
        SvdPanel.registerPeripheralTab(OpenOcdGdbProcess.this, ui);
      }
    };
  }

  @Override
  protected void doDisconnectTarget(@NotNull DebuggerDriver.Inferior inferior, boolean shouldDestroy)
    throws ExecutionException, DebuggerCommandException {
    // Sends OpenOCD its shutdown command through GDB's monitor passthrough; the cast requires the
    // inferior's driver to be a GDBDriver.
    try {
      ((GDBDriver) inferior.getDriver()).interruptAndExecuteConsole("monitor shutdown");
    } finally {
      // Placed in finally so the inherited disconnect still runs if the shutdown command throws.
      super.doDisconnectTarget(inferior, shouldDestroy);
    }
  }

  @Override
  public void installServerProcess(@NotNull BaseProcessHandler<?> gdbServerProcess) {
    super.installServerProcess(gdbServerProcess);
    // Each installed server gets a fresh listener, replacing any earlier one; warmup waits on this
    // listener's future.
    myListener = new OpenOcdListener(getProject());
    gdbServerProcess.addProcessListener(myListener);
  }

  @Override
  protected void warmup() throws ExecutionException {
    super.warmup();
    // Each wait lasts at most 150 ms, and timeouts and interrupts are ignored, so the loop ends
    // only when the future completes or completes exceptionally.
    while (true) {
      try {
        final OpenOcdListener.STATUS result = myListener.getResult().get(150, TimeUnit.MILLISECONDS);
        // SUCCESS matches no case and returns quietly; only ERROR aborts the launch.
        switch (result) {
          case ERROR:
            throw new ExecutionException(EmbeddedBundle.message("mcu.communication.failure.detailed"));
          case FLASH_SUCCESS:
            EmbeddedMessages.showSuccessfulDownloadNotification(getProject());
            break;
        }
        return;
      } catch (java.util.concurrent.ExecutionException e) {
        // A future that completed exceptionally is rethrown as the platform's ExecutionException.
        throw new ExecutionException(e);
      } catch (InterruptedException | TimeoutException ignored) {
      }
    }
  }
}
