// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.cmake.projectWizard.generators;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.platform.DirectoryProjectGenerator;

public abstract class CLionProjectGenerator<T> implements DirectoryProjectGenerator<T> {
  public abstract String getGroupName();
  public abstract String getGroupDisplayName();

  @Override
  public ValidationResult validate(String baseDirPath) { return ValidationResult.OK; }
}
