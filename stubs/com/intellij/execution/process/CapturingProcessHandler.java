// Stand-in for the IDE: runs a process to its end and collects its output.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
        else myOutput.appendStdout(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) { myOutput.setExitCode(event.getExitCode()); }
    });
  }

  public ProcessOutput runProcess() {
    startNotify();
    waitFor();
    return myOutput;
  }

  /** Runs the process for at most the given time; past it, the process is ended and the output marked as timed out. */
  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    startNotify();
    if (!waitFor(timeoutInMilliseconds)) {
      myOutput.setTimeout();
      destroyProcess();
      waitFor();
    }
    return myOutput;
  }

  /** Runs the process to its end, or until the indicator is cancelled. */
  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator) {
    startNotify();
    while (!waitFor(100)) {
      if (indicator.isCanceled()) {
        myOutput.setCancelled();
        destroyProcess();
        waitFor();
      }
    }
    return myOutput;
  }
}
