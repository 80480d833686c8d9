// Stand-in for the IDE: opens a folder as a project (its components created from plugin.xml, then told
// the project opened) and closes it again.
package com.intellij.ide.impl;

import com.intellij.ide.plugins.PluginXml;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.List;
import org.jdom.Element;

public final class ProjectUtil {
  /**
   * The forceOpenInNewFrame argument is ignored here.
   */
  @SuppressWarnings("unchecked")
  public static Project openOrImport(String path, Project projectToClose, boolean forceOpenInNewFrame) {
    final VirtualFile dir = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    if (dir == null || !dir.isDirectory()) return null;
    if (projectToClose != null) closeAndDispose(projectToClose);
    LocalFileSystem.getInstance().addRootToWatch(dir.getPath(), false);
    final Project project = new Project(dir);
    for (Element component : (List<Element>)PluginXml.getRoot().getChild("project-components").getChildren("component")) {
      project.registerComponent(PluginXml.instantiate(component.getChildTextTrim("implementation-class"), project));
    }
    // Prints to standard output, which the IDE does not.
    System.out.println("[project] opened " + dir.getPath());
    for (Object component : project.getComponents()) {
      if (component instanceof ProjectComponent) ((ProjectComponent)component).projectOpened();
    }
    return project;
  }

  public static void closeAndDispose(Project project) {
    for (Object component : project.getComponents()) {
      if (component instanceof ProjectComponent) ((ProjectComponent)component).projectClosed();
    }
    Disposer.dispose(project);
    System.out.println("[project] closed " + project.getBasePath());
  }
}
