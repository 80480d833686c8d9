// Stand-in for the IDE.
package com.intellij.openapi.vfs.newvfs.events;

public class VFileContentChangeEvent extends VFileEvent {
  public VFileContentChangeEvent(String path) { super(path); }
}
