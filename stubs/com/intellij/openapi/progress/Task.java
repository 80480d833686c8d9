// Stand-in for the IDE.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  private final String myTitle;

  protected Task(Project project, String title) { myTitle = title; }

  public abstract void run(ProgressIndicator indicator);

  public void queue() {
    final ProgressIndicator indicator = new ProgressIndicator();
    indicator.setText(myTitle);
    // Runs the task at once on the calling thread, unlike the IDE.
    ProgressManager.getInstance().runProcess(() -> run(indicator), indicator);
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) { super(project, title); }
  }
}
