// Stand-in for the IDE.
package com.intellij.platform;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.Icon;

public interface DirectoryProjectGenerator<T> {
  ExtensionPointName<DirectoryProjectGenerator<?>> EP_NAME = ExtensionPointName.create("com.intellij.directoryProjectGenerator");
  String getName();
  Icon getLogo();
  void generateProject(Project project, VirtualFile baseDir, T settings, Module module);
  ValidationResult validate(String baseDirPath);
}
