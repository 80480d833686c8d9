// Stand-in for the IDE.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtilCore {
  public static File virtualToIoFile(VirtualFile file) { return file.toNioPath().toFile(); }
}
