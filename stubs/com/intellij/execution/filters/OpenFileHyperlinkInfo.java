// Stand-in for the IDE.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Only holds its values here; the IDE's opens the file at that place when clicked.
 */
public record OpenFileHyperlinkInfo(Project project, VirtualFile file, int line, int column) implements HyperlinkInfo {
  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) { this(project, file, line, 0); }
  public VirtualFile getVirtualFile() { return file; }
  public int getLine() { return line; }
  public int getColumn() { return column; }
}
