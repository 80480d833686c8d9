// Stand-in for the IDE: runs a process and tells its listeners what it prints and how it ends.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import java.util.List;
import java.util.concurrent.*;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStarted;
  private volatile Integer myExitCode;
  public void addProcessListener(ProcessListener listener) { myListeners.add(listener); }

  public void startNotify() {
    myStarted = true;
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this, (String)null));
  }

  public boolean isStartNotified() { return myStarted; }
  public boolean isProcessTerminated() { return myExitCode != null; }
  public Integer getExitCode() { return myExitCode; }

  public boolean waitFor() {
    try {
      myTerminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /**
   * Calls destroyProcessImpl on every call and sends no processWillTerminate event, whereas the
   * IDE does this only while the process runs.
   */
  public void destroyProcess() { destroyProcessImpl(); }
  protected abstract void destroyProcessImpl();

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(this, text), outputType);
  }

  /**
   * Runs on every call, where the IDE tells listeners of termination only once.
   */
  protected void notifyProcessTerminated(int exitCode) {
    myExitCode = exitCode;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, exitCode));
    myTerminated.countDown();
  }
}
