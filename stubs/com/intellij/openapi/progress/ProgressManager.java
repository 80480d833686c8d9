// Stand-in for the IDE.
package com.intellij.openapi.progress;

public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> ourIndicator = new ThreadLocal<>();
  public static ProgressManager getInstance() { return ourInstance; }

  /** Throws ProcessCanceledException when the running task's indicator was cancelled. */
  public static void checkCanceled() {
    final ProgressIndicator indicator = ourIndicator.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public void runProcess(Runnable process, ProgressIndicator indicator) {
    final ProgressIndicator old = ourIndicator.get();
    ourIndicator.set(indicator);
    try {
      process.run();
    }
    finally {
      ourIndicator.set(old);
    }
  }
}
