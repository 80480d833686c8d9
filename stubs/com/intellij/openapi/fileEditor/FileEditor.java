// Stand-in for the IDE.
package com.intellij.openapi.fileEditor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, Disposable {
  JComponent getComponent();
  JComponent getPreferredFocusedComponent();
  String getName();

  void setState(FileEditorState state);

  boolean isModified();

  boolean isValid();

  BackgroundEditorHighlighter getBackgroundHighlighter();
  FileEditorLocation getCurrentLocation();

  void selectNotify();

  void deselectNotify();

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  default VirtualFile getFile() { return null; }
}
