// Stand-in for the IDE.
package com.intellij.openapi.components;

public interface ProjectComponent {
  default void projectOpened() {
  }

  default void projectClosed() {
  }
}
