// Stand-in for the IDE: starts reading a real process on startNotify, delivers its output one line at a
// time with its output type, then its exit code.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import java.io.*;
import java.nio.charset.StandardCharsets;

public class OSProcessHandler extends BaseProcessHandler<Process> {
  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine.createProcess(), commandLine.getCommandLineString());
  }

  @Override
  public void startNotify() {
    super.startNotify();
    final Thread out = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    final Thread err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    final Thread waiter = new Thread(() -> {
      int exitCode;
      try {
        exitCode = myProcess.waitFor();
        out.join();
        err.join();
      }
      catch (InterruptedException e) { exitCode = -1; }
      onOSProcessTerminated(exitCode);
    }, "Process waiter: " + getCommandLine());
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key<?> outputType) {
    final Thread thread = new Thread(() -> {
      // Always decodes as UTF-8, whereas the IDE uses the command line's charset.
      try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        final StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) >= 0) {
          line.append((char)c);
          if (c == '\n') {
            notifyTextAvailable(line.toString(), outputType);
            line.setLength(0);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), outputType);
      }
      catch (IOException ignored) {
      }
    }, "Process reader: " + outputType);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  protected void onOSProcessTerminated(int exitCode) { notifyProcessTerminated(exitCode); }

  /** The same, without logging what it runs. */
  public static class Silent extends OSProcessHandler {
    /**
     * Here it behaves exactly like its parent, since this stub logs nothing in either case.
     */
    public Silent(GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }
  }
}
