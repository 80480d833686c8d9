// Stand-in for the IDE.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;
  private final String myPlace;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    myDataContext = dataContext;
    myPresentation = presentation;
    myPlace = place;
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation == null ? new Presentation() : presentation, place);
  }

  public <T> T getData(DataKey<T> key) { return key.getData(myDataContext); }
  public Project getProject() { return getData(CommonDataKeys.PROJECT); }
  public DataContext getDataContext() { return myDataContext; }
  public Presentation getPresentation() { return myPresentation; }
}
