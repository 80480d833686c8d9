// Stand-in for the IDE.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class ModuleManager {
  private final Project myProject;
  private ModuleManager(Project project) { myProject = project; }
  public static ModuleManager getInstance(Project project) { return new ModuleManager(project); }

  public Module[] getModules() {
    // A one-element array holding the project's single module, where an IDE project can have many
    // modules.
    return new Module[]{myProject.getModule()};
  }
}
