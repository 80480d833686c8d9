// Stand-in for the IDE: a file or folder of the local disk, one instance per path so that user data sticks.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtilRt;
import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class VirtualFile extends UserDataHolderBase {
  private final File myFile;
  VirtualFile(File file) { myFile = file; }
  public String getName() { return myFile.getName(); }
  public String getNameWithoutExtension() { return FileUtilRt.getNameWithoutExtension(getName()); }

  public String getExtension() {
    final String extension = FileUtilRt.getExtension(getName());
    return extension.isEmpty() ? null : extension;
  }

  /** The path with forward slashes. */
  public String getPath() { return FileUtilRt.toSystemIndependentName(myFile.getPath()); }

  public VirtualFile getParent() {
    final File parent = myFile.getParentFile();
    return parent == null ? null : LocalFileSystem.getInstance().findFileByIoFile(parent);
  }

  public VirtualFile findChild(String name) { return LocalFileSystem.getInstance().findFileByIoFile(new File(myFile, name)); }

  public VirtualFile[] getChildren() {
    final File[] files = myFile.listFiles();
    if (files == null) return new VirtualFile[0];
    Arrays.sort(files);
    return Arrays.stream(files).map(LocalFileSystem.getInstance()::findFileByIoFile).toArray(VirtualFile[]::new);
  }

  public boolean isDirectory() { return myFile.isDirectory(); }
  public boolean exists() { return myFile.exists(); }
  /**
   * Reads the disk now, so a deleted file turns invalid at once, not at the next refresh as in the
   * IDE.
   */
  public boolean isValid() { return exists(); }
  public InputStream getInputStream() throws IOException { return Files.newInputStream(myFile.toPath()); }
  public Path toNioPath() { return myFile.toPath(); }

  @Override
  public String toString() { return "file://" + getPath(); }
}
