// Stand-in for the IDE.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private String myExtension;
  private String myTitle;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
  }

  public FileChooserDescriptor withExtensionFilter(String extension) {
    myExtension = extension;
    return this;
  }

  public FileChooserDescriptor withTitle(String title) {
    myTitle = title;
    return this;
  }

  public String getTitle() { return myTitle; }

  public boolean isFileSelectable(VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) return myChooseFolders;
    return myChooseFiles && (myExtension == null || myExtension.equalsIgnoreCase(file.getExtension()));
  }
}
