/*
 * Starts a debug session against a user-configured GDB server for a
 * CustomGdbServerRunConfiguration, building on GdbServerLauncher. It supplies a
 * CustomGdbServerProcess for the debugger side and records a usage event with the server
 * executable path before the server starts. It also picks the extra GDB commands from the download
 * and reset settings, and adds an MCU reset action to the console when a reset command is set.
 * Each method casts getConfiguration() to CustomGdbServerRunConfiguration, the type the
 * constructor takes.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.custom;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.cidr.cpp.embedded.EmbeddedUsagesCollector;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.McuResetAction;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CustomGdbServerLauncher extends GdbServerLauncher {
  /**
   * GDB/MI command that loads the executable into the target.
   */
  public static final String DOWNLOAD_CMD = "-target-download";

  public CustomGdbServerLauncher(@NotNull ExecutionEnvironment environment,
                                 @NotNull CustomGdbServerRunConfiguration runConfiguration,
                                 @NotNull CPPToolchains.Toolchain debuggerToolchain) {
    super(environment, runConfiguration, debuggerToolchain);
  }

  @NotNull
  @Override
  protected GdbWithGdbServerProcess createGdbServerProcess(@NotNull RunParameters runParameters,
                                                           @NotNull CidrRemoteDebugParameters remoteParameters,
                                                           @NotNull XDebugSession session,
                                                           @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    return new CustomGdbServerProcess(runParameters, remoteParameters, session, consoleBuilder);
  }

  @NotNull
  protected List<String> getAdditionalCommands(@NotNull File mainSymbolFile) {
    CustomGdbServerRunConfiguration configuration = (CustomGdbServerRunConfiguration)getConfiguration();
    if (haveToBeDownloaded(configuration.getDownloadType(), mainSymbolFile)) {
      String resetCommand = configuration.getResetCommand();
      if (configuration.isResetAfterDownload() && !StringUtil.isEmpty(resetCommand)) {
        return Arrays.asList(DOWNLOAD_CMD, GDBDriver.createConsoleCommand(resetCommand));
      }
      return Collections.singletonList(DOWNLOAD_CMD);
    }
    return Collections.emptyList();
  }

  @Override
  protected BaseProcessHandler<?> createGdbServerProcess(@NotNull GeneralCommandLine gdbServerCommandLine) throws ExecutionException {
    // The event is recorded before the superclass starts the process, so it is logged even if
    // start-up then throws.
    EmbeddedUsagesCollector.triggerGdbServerRun(getProject(), gdbServerCommandLine.getExePath());
    return super.createGdbServerProcess(gdbServerCommandLine);
  }

  @Override
  protected void collectAdditionalActions(@NotNull CommandLineState state,
                                          @NotNull ProcessHandler processHandler,
                                          @NotNull ExecutionConsole console,
                                          @NotNull List<? super AnAction> result) throws ExecutionException {
    super.collectAdditionalActions(state, processHandler, console, result);
    // Trimming means a whitespace-only command adds no action. The supplier looks up the session
    // for this console each time it is called and returns null when none is attached.
    String command = ((CustomGdbServerRunConfiguration)getConfiguration()).getResetCommand().trim();
    if (!StringUtil.isEmpty(command)) {
      result.add(new McuResetAction(() -> {
        XDebugSession session = XDebuggerManager.getInstance(getProject()).getDebugSession(console);
        return session == null ? null : (CidrDebugProcess)session.getDebugProcess();
      }, command));
    }
  }
}
