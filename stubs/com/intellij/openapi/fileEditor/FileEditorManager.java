// Stand-in for the IDE: a project's editors, by the providers accepting a file; windows if there is a display.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.GraphicsEnvironment;
import java.util.*;
import javax.swing.JFrame;

public class FileEditorManager {
  private static final Map<Project, FileEditorManager> ourInstances = new WeakHashMap<>();
  private final Project myProject;
  private final Map<VirtualFile, List<FileEditor>> myEditors = new HashMap<>();
  private FileEditorManager(Project project) { myProject = project; }
  public static synchronized FileEditorManager getInstance(Project project) { return ourInstances.computeIfAbsent(project, FileEditorManager::new); }
  public synchronized List<FileEditor> getEditors(VirtualFile file) { return myEditors.getOrDefault(file, List.of()); }

  /**
   * focusEditor is ignored and getPolicy is never read, whereas the IDE focuses the editor when
   * asked and honors HIDE_DEFAULT_EDITOR.
   */
  public synchronized List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    final VirtualFile file = descriptor.getFile();
    if (myEditors.containsKey(file)) return myEditors.get(file);
    final List<FileEditor> editors = new ArrayList<>();
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (!provider.accept(myProject, file)) continue;
      final FileEditor editor = provider.createEditor(myProject, file);
      Disposer.register(myProject, editor);
      editors.add(editor);
      System.out.println("[editor] " + editor.getName() + " opened " + file.getPath());
      if (GraphicsEnvironment.isHeadless()) continue;
      // A separate window for each editor, where the IDE uses tabs.
      final JFrame frame = new JFrame(file.getName());
      frame.add(editor.getComponent());
      frame.setSize(700, 500);
      frame.setVisible(true);
      Disposer.register(myProject, frame::dispose);
    }
    myEditors.put(file, editors);
    return editors;
  }
}
