// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.cmake.workspace;

import com.intellij.openapi.project.Project;

public class CMakeWorkspace {
  private final Project myProject;
  private CMakeWorkspace(Project project) { myProject = project; }
  public static CMakeWorkspace getInstance(Project project) { return new CMakeWorkspace(project); }
  /**
   * Only prints in this stub, while the IDE reloads the CMake project.
   */
  public void scheduleReload(boolean force) { System.out.println("[cmake] reload " + myProject.getBasePath()); }
}
