// Stand-in for the IDE.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  private final String myPath;
  protected VFileEvent(String path) { myPath = FileUtilRt.toSystemIndependentName(path); }

  /** The path with forward slashes. */
  public String getPath() { return myPath; }
  /**
   * Looks the path up on disk, so delete events give null, unlike the IDE.
   */
  public VirtualFile getFile() { return LocalFileSystem.getInstance().findFileByPath(myPath); }

  @Override
  public String toString() { return getClass().getSimpleName() + " " + myPath; }
}
