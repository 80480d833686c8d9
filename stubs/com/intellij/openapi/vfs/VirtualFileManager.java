// Stand-in for the IDE.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;

public class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = Topic.create("File system changes", BulkFileListener.class);
  private static final VirtualFileManager ourInstance = new VirtualFileManager();
  public static VirtualFileManager getInstance() { return ourInstance; }

  /** Refreshes the watched folders now, as the IDE does when its window regains focus. */
  public void syncRefresh() { LocalFileSystem.getInstance().refresh(); }
}
