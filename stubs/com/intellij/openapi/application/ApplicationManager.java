// Stand-in for the IDE.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static Application ourApplication;

  public static synchronized Application getApplication() {
    if (ourApplication == null) ourApplication = new Application();
    return ourApplication;
  }
}
