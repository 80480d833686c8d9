// Stand-in for the IDE.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class Module {
  private final Project myProject;
  private final VirtualFile myContentRoot;

  public Module(Project project, VirtualFile contentRoot) {
    myProject = project;
    myContentRoot = contentRoot;
  }

  public Project getProject() { return myProject; }
  /**
   * Named after its content root folder, where an IDE module has its own name.
   */
  public String getName() { return myContentRoot.getName(); }
  public VirtualFile getContentRoot() { return myContentRoot; }
}
