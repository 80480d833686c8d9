// Stand-in for the IDE.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor {
  private final Project myProject;
  private final VirtualFile myFile;

  public OpenFileDescriptor(Project project, VirtualFile file) { myProject = project; myFile = file; }
  public Project getProject() { return myProject; }
  public VirtualFile getFile() { return myFile; }
}
