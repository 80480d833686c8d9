// Stand-in for the IDE.
package com.intellij.openapi.extensions;

import com.intellij.openapi.application.ApplicationManager;
import java.util.List;

public final class ExtensionPointName<T> {
  private final String myName;
  private ExtensionPointName(String name) { myName = name; }
  public static <T> ExtensionPointName<T> create(String name) { return new ExtensionPointName<>(name); }
  public List<T> getExtensionList() { return ApplicationManager.getApplication().getExtensions(myName); }
  public String getName() { return myName; }
}
