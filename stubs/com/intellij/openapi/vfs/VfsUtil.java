// Stand-in for the IDE.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
  public static VirtualFile findFile(Path file, boolean refreshIfNeeded) {
    // Refreshes even for files already known; the IDE refreshes only when the file is not found.
    return refreshIfNeeded ? LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file.toFile())
                           : LocalFileSystem.getInstance().findFileByIoFile(file.toFile());
  }

  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return findFile(file.toPath(), refreshIfNeeded);
  }

  public static VirtualFile refreshAndFindChild(VirtualFile directory, String name) {
    LocalFileSystem.getInstance().refresh();
    return directory.findChild(name);
  }
}
