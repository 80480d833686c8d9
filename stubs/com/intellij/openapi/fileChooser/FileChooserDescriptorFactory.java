// Stand-in for the IDE.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptorFactory {
  public static FileChooserDescriptor createSingleFileDescriptor() { return new FileChooserDescriptor(true, false); }

  public static FileChooserDescriptor createSingleFileDescriptor(String extension) {
    return createSingleFileDescriptor().withExtensionFilter(extension);
  }
}
