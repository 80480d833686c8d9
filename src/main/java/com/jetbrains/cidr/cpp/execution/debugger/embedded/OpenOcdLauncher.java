/*
 * Builds OpenOCD command lines for an embedded run configuration in two modes. createProcess
 * starts OpenOCD by itself to flash the binary, reset the target and exit, and shows a success
 * notice on exit code 0. getGdbServerParameters instead assembles arguments for a long-running
 * server that the debugger connects to, optionally flashing first. Those arguments end with an
 * echo whose output OpenOcdListener treats as the ready signal. For debugging, the launcher
 * creates an OpenOcdGdbProcess and adds a reset action that sends "monitor reset halt" through the
 * current debug process.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.embedded.EmbeddedUsagesCollector;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.cpp.execution.gdbserver.Utils;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

class OpenOcdLauncher extends GdbServerLauncher {
  OpenOcdLauncher(@NotNull ExecutionEnvironment executionEnvironment, @NotNull OpenOcdConfiguration configuration,
                  @NotNull CPPToolchains.Toolchain toolchain) {
    super(executionEnvironment, configuration, toolchain);
  }

  @Override
  public @NotNull OpenOcdConfiguration getConfiguration() {
    // The cast holds because the constructor only accepts an OpenOcdConfiguration.
    return (OpenOcdConfiguration) super.getConfiguration();
  }

  @NotNull
  public ProcessHandler createProcess(@NotNull CommandLineState state) throws ExecutionException {
    final OpenOcdConfiguration configuration = getConfiguration();
    final File serverExecutable = new File(configuration.getServerExecutable());
    final File binaryFile = getRunFileAndEnvironment().first;
    // Validates before anything starts: a missing binary or an empty board config file each fails
    // with its own message.
    if (!binaryFile.exists()) {
      throw new ExecutionException(EmbeddedBundle.message("openocd.invalid.run.file", binaryFile.getPath()));
    }
    if (StringUtil.isEmpty(configuration.getBoardConfigFile())) {
      throw new ExecutionException(EmbeddedBundle.message("openocd.board.config.not.defined"));
    }
    // The scripts directory is located relative to the server executable and passed to OpenOCD
    // with -s.
    final File workingDirectory = OpenOcdConfiguration.requireAndReport(getProject(),
                                                   OpenOcdConfiguration.findOcdScripts(serverExecutable));
    // Backslashes become forward slashes and the path is double-quoted, because Tcl treats
    // backslashes as escapes; for example C:\fw\app.elf becomes program "C:/fw/app.elf".
    final String program = "program \"" + binaryFile
      .getAbsolutePath()
      .replace(File.separatorChar, '/') + '\"';
    // All three ports are disabled because this process only flashes. The -c commands run in order
    // (program, reset, shutdown), so OpenOCD exits by itself after flashing.
    final GeneralCommandLine commandLine = new PtyCommandLine()
      .withExePath(serverExecutable.getAbsolutePath())
      .withWorkDirectory(serverExecutable.getParentFile())
      .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
      .withParameters("-s", workingDirectory.getAbsolutePath(), "-f", configuration.getBoardConfigFile())
      .withParameters("-c", "tcl_port disabled", "-c", "gdb_port disabled", "-c", "telnet_port disabled")
      .withParameters("-c", program, "-c", "reset", "-c", "shutdown");
    final OSProcessHandler handler = new OSProcessHandler(commandLine);
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent processEvent) {
        super.processTerminated(processEvent);
        // Exit code 0 is taken as a successful flash; any other exit code shows no notice here.
        if (processEvent.getExitCode() == 0) {
          EmbeddedMessages.showSuccessfulDownloadNotification(getProject());
        }
      }
    });
    return handler;
  }

  @NotNull
  protected String getGdbServerParameters(@NotNull GdbServerRunConfiguration configuration) throws ExecutionException {
    final OpenOcdConfiguration ocdConfiguration = (OpenOcdConfiguration) configuration;
    final File serverExecutable = new File(configuration.getServerExecutable());
    // Formatting with Locale.ROOT keeps the port numbers independent of the default locale. The
    // Tcl port is disabled, the GDB and telnet ports come from the configuration, and the scripts
    // path and board file are inserted unquoted.
    String result = String.format(Locale.ROOT, "-c \"tcl_port disabled\" "
      + " -c \"gdb_port %d\" "
      + " -c \"telnet_port %d\" "
      + "-s %s -f %s",
                                  ocdConfiguration.getGdbPort(),
                                  ocdConfiguration.getTelnetPort(),
                                  OpenOcdConfiguration.findOcdScripts(serverExecutable).getAbsolutePath(),
                                  ocdConfiguration.getBoardConfigFile());
    final File binaryFile = getRunFileAndEnvironment().first;
    final String path;
    // Chooses whether to flash. ALWAYS always flashes, and UPDATED_ONLY flashes only when
    // Utils.isLatestUploaded reports that the binary is not the latest upload. Any other download
    // type leaves path null, which skips programming.
    switch (configuration.getDownloadType()) {
      case ALWAYS:
        path = binaryFile.getAbsolutePath();
        break;
      case UPDATED_ONLY:
        if (!Utils.isLatestUploaded(binaryFile)) {
          path = binaryFile.getAbsolutePath();
        }
        else {
          path = null;
        }
        break;
      default:
        path = null;
    }
    if (path != null) {
      // Tcl braces keep a path with spaces one word.
      final String program = path.replace(File.separatorChar, '/');
      result += String.format(Locale.ROOT, " -c \"program {%s}\"", program);
    }
    // A reset command is added only when the configured reset type supplies a non-blank one.
    final String resetCommand = getConfiguration().getResetType().getCommand();
    if (!StringUtil.isEmptyOrSpaces(resetCommand)) {
      result += String.format(Locale.ROOT, " -c \"%s\"", resetCommand);
    }
    // Appended last so the ready echo prints only after any program and reset commands have run;
    // OpenOcdGdbProcess.warmup waits for it.
    result += " -c \"" + OpenOcdListener.READY_COMMAND + "\"";
    return result;
  }

  @NotNull
  @Override
  protected OpenOcdGdbProcess createGdbServerProcess(@NotNull RunParameters runParameters,
                                                         @NotNull CidrRemoteDebugParameters remoteParameters,
                                                         @NotNull XDebugSession session,
                                                         @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    // Records a usage event tagged "openocd" for each debug server launch.
    EmbeddedUsagesCollector.triggerGdbServerRun(getProject(), "openocd");
    return new OpenOcdGdbProcess(runParameters, remoteParameters, session, consoleBuilder);
  }

  @Override
  protected void collectAdditionalActions(@NotNull CommandLineState state,
                                          @NotNull ProcessHandler handler,
                                          @NotNull ExecutionConsole console,
                                          @NotNull List<? super AnAction> actions) throws ExecutionException {
    super.collectAdditionalActions(state, handler, console, actions);
    // The supplier looks up the debug session when the action runs, and yields null if no session
    // is attached to this console.
    actions.add(new McuResetAction(() -> {
      final XDebugSession debugSession = XDebuggerManager.getInstance(getProject()).getDebugSession(console);
      return debugSession == null ? null : (CidrDebugProcess) debugSession.getDebugProcess();
    }, "monitor reset halt"));
  }
}
