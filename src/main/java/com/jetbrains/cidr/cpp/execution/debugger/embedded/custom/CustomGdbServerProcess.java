/*
 * Debugger process for a custom GDB server session that adds a peripheral tab to the debugger
 * layout and waits a cancellable warm-up delay. The tab layouter lets the superclass layouter
 * register its content first, then adds the peripheral tab. warmup sleeps for the configured
 * remote warm-up time in slices of at most WARMUP_TIME_CHUNK milliseconds.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.custom;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.ui.XDebugTabLayouter;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.svd.SvdPanel;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import org.jetbrains.annotations.NotNull;

public class CustomGdbServerProcess extends GdbWithGdbServerProcess {
  /**
   * Longest single sleep in warmup, in milliseconds; it also bounds how long a cancel request can
   * go unnoticed.
   */
  public static final int WARMUP_TIME_CHUNK = 150;

  public CustomGdbServerProcess(@NotNull RunParameters runParameters,
                                @NotNull CidrRemoteDebugParameters remoteParameters,
                                @NotNull XDebugSession session,
                                @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(runParameters, remoteParameters, session, consoleBuilder);
  }

  @NotNull
  @Override
  public XDebugTabLayouter createTabLayouter() {
    // Captured so the wrapper can register the superclass content before adding the peripheral
    // tab.
    XDebugTabLayouter superLayouter = super.createTabLayouter();
    return new XDebugTabLayouter() {
      @Override
      public void registerAdditionalContent(@NotNull RunnerLayoutUi ui) {
        superLayouter.registerAdditionalContent(ui);
        SvdPanel.registerPeripheralTab(CustomGdbServerProcess.this, ui);
      }
    };
  }

  @Override
  protected void warmup() {
    // Waits the configured warm-up time in small chunks so the wait stays cancellable
    int warmUpMs = myRemoteParameters.getWarmupMs();
    // A zero or negative warm-up skips waiting entirely.
    if (warmUpMs > 0) {
      try {
        // Example: warmUpMs 400 sleeps 150, 150, then 100 ms, checking for cancellation before
        // each slice.
        for (int ms = warmUpMs; ms > 0; ms -= WARMUP_TIME_CHUNK) {
          ProgressManager.checkCanceled();
          Thread.sleep(Math.min(ms, WARMUP_TIME_CHUNK));
        }
      }
      catch (ProcessCanceledException | InterruptedException ignored) {
      }
    }
  }
}
