// Stand-in for the IDE.
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private volatile boolean myCanceled;
  private volatile String myText;

  public void setText(String text) {
    myText = text;
    // Prints each text to standard output, unlike the IDE's indicator.
    System.out.println("[progress] " + text);
  }

  public String getText() { return myText; }
  public void cancel() { myCanceled = true; }
  public boolean isCanceled() { return myCanceled; }
  public void checkCanceled() { if (myCanceled) throw new ProcessCanceledException(); }
}
