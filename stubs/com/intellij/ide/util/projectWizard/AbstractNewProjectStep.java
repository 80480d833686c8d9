// Stand-in for the IDE.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.project.Project;
import com.intellij.platform.DirectoryProjectGenerator;
import java.io.File;

public class AbstractNewProjectStep {
  public static class AbstractCallback<T> {
    private Project myProject;
    public Project getProject() { return myProject; }

    /** The generator gets a plain object: its own settings are not modelled. */
    @SuppressWarnings("unchecked")
    public void consume(ProjectSettingsStepBase<T> step, DirectoryProjectGenerator<T> generator) {
      new File(step.getProjectLocation()).mkdirs();
      myProject = ProjectUtil.openOrImport(step.getProjectLocation(), null, false);
      generator.generateProject(myProject, myProject.getModule().getContentRoot(), (T)new Object(), myProject.getModule());
    }
  }
}
