// Stand-in for the IDE: the common part of compilers: their executable, folder, environment and a runner.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import java.io.File;

public abstract class OCCompilerBase {
  private static final int TIMEOUT_MS = 60_000;
  protected final File myExecutable;
  protected final File myWorkingDirectory;
  protected final CidrToolEnvironment myEnvironment;
  protected final TempFilesPool myTempFilesPool;

  protected OCCompilerBase(File executable, File workingDirectory, CidrToolEnvironment environment,
                           TempFilesPool tempFilesPool) {
    myExecutable = executable;
    myWorkingDirectory = workingDirectory;
    myEnvironment = environment;
    myTempFilesPool = tempFilesPool;
  }

  /** Runs the compiler to its end, or for at most a minute. */
  public class CompilerRunner {
    public ProcessOutput run(GeneralCommandLine commandLine, CidrToolEnvironment environment) throws ExecutionException {
      return new CapturingProcessHandler(commandLine).runProcess(TIMEOUT_MS);
    }
  }
}
