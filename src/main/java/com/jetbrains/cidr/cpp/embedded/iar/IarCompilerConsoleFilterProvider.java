/*
 * Each call returns a single IarMessagesConsoleFilter built for the given project with the global
 * editor color scheme.
 */
package com.jetbrains.cidr.cpp.embedded.iar;

import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class IarCompilerConsoleFilterProvider implements ConsoleFilterProvider {
  @Override
  public Filter @NotNull [] getDefaultFilters(@NotNull Project project) {
    return new Filter[]{new IarMessagesConsoleFilter(project, EditorColorsManager.getInstance().getGlobalScheme())};
  }
}
