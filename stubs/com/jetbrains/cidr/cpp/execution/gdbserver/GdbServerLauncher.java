// Stand-in for the IDE: runs and debugs a GDB server configuration.
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.*;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.*;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.xdebugger.*;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;
import java.io.File;
import java.util.*;

public abstract class GdbServerLauncher {
  private final ExecutionEnvironment myEnvironment;
  private final GdbServerRunConfiguration myConfiguration;

  protected GdbServerLauncher(ExecutionEnvironment environment, GdbServerRunConfiguration configuration, CPPToolchains.Toolchain toolchain) {
    myEnvironment = environment;
    myConfiguration = configuration;
  }

  public GdbServerRunConfiguration getConfiguration() { return myConfiguration; }
  public Project getProject() { return myEnvironment.getProject(); }
  public ProcessHandler createProcess(CommandLineState state) throws ExecutionException { throw new ExecutionException("Only Debug is offered"); }
  protected String getGdbServerParameters(GdbServerRunConfiguration configuration) throws ExecutionException { return configuration.getProgramParameters(); }
  protected BaseProcessHandler<?> createGdbServerProcess(GeneralCommandLine commandLine) throws ExecutionException { return new OSProcessHandler(commandLine); }
  protected abstract GdbWithGdbServerProcess createGdbServerProcess(RunParameters runParameters, CidrRemoteDebugParameters remoteParameters,
                                                                    XDebugSession session, TextConsoleBuilder consoleBuilder) throws ExecutionException;
  protected List<String> getAdditionalCommands(File mainSymbolFile) { return List.of(); }
  protected void collectAdditionalActions(CommandLineState state, ProcessHandler handler, ExecutionConsole console, List<? super AnAction> actions) throws ExecutionException {}

  protected boolean haveToBeDownloaded(DownloadType type, File file) {
    return type == DownloadType.ALWAYS || type == DownloadType.UPDATED_ONLY && !Utils.isLatestUploaded(file);
  }

  /** The executable, relative to the project folder, and the environment. */
  protected Pair<File, String> getRunFileAndEnvironment() throws ExecutionException {
    if (myConfiguration.getExecutable().isEmpty()) throw new ExecutionException("The executable is not set");
    return Pair.create(new File(getProject().getBasePath()).toPath().resolve(myConfiguration.getExecutable()).toFile(), myConfiguration.getEnvs());
  }

  /** Debug: starts the server, then a session with the debug process; returns once connected. */
  public XDebugSession startDebugSession(CommandLineState state) throws ExecutionException {
    final GdbServerRunConfiguration c = myConfiguration;
    final File file = getRunFileAndEnvironment().first;
    final GeneralCommandLine commandLine = new GeneralCommandLine(c.getServerExecutable()).withParameters(ParametersList.parse(getGdbServerParameters(c)));
    if (!c.getWorkingDirectory().isEmpty()) commandLine.withWorkDirectory(c.getWorkingDirectory());
    for (String env : c.getEnvs().split(";")) {
      if (env.contains("=")) commandLine.withEnvironment(env.substring(0, env.indexOf('=')), env.substring(env.indexOf('=') + 1));
    }
    final BaseProcessHandler<?> server = createGdbServerProcess(commandLine);
    XDebugSession session = null;
    try {
      session = XDebuggerManager.getInstance(getProject()).startSession(getProject(), c.getName(), s -> {
        final GdbWithGdbServerProcess process = createGdbServerProcess(new RunParameters(file), new CidrRemoteDebugParameters(c.getGdbRemoteString(), c.getWarmupMs()), s, new TextConsoleBuilder());
        process.installServerProcess(server);
        return process;
      });
      final List<AnAction> actions = new ArrayList<>();
      collectAdditionalActions(state, server, session.getConsoleView(), actions);
      actions.forEach(session.getUI()::addAction);
      ((GdbWithGdbServerProcess)session.getDebugProcess()).start(getAdditionalCommands(file));
      return session;
    }
    catch (ExecutionException | RuntimeException e) {
      if (session != null) session.stop();
      else server.destroyProcess();
      throw e;
    }
  }
}
