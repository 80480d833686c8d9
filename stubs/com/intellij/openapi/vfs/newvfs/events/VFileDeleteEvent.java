// Stand-in for the IDE.
package com.intellij.openapi.vfs.newvfs.events;

public class VFileDeleteEvent extends VFileEvent {
  public VFileDeleteEvent(String path) { super(path); }
}
