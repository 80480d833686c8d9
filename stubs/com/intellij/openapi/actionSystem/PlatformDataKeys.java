// Stand-in for the IDE.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.fileEditor.FileEditor;

public class PlatformDataKeys extends CommonDataKeys {
  public static final DataKey<FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
}
