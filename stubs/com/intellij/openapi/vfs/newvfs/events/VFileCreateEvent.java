// Stand-in for the IDE.
package com.intellij.openapi.vfs.newvfs.events;

public class VFileCreateEvent extends VFileEvent {
  public VFileCreateEvent(String path) { super(path); }
}
