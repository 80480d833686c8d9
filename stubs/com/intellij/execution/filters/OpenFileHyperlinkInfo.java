// Stand-in for the IDE.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;

  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line, int column) {
    myFile = file;
    myLine = line;
    myColumn = column;
  }

  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) { this(project, file, line, 0); }
  public VirtualFile getVirtualFile() { return myFile; }
  public int getLine() { return myLine; }
  public int getColumn() { return myColumn; }
}
