// Stand-in for the IDE: the file chooser. With a display it is a Swing file dialog; without one it
// answers the file that the "ide.file.chooser.answer" system property names.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.GraphicsEnvironment;
import java.io.File;
import javax.swing.JFileChooser;

public class FileChooser {
  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    final VirtualFile chosen;
    if (GraphicsEnvironment.isHeadless()) {
      final String answer = System.getProperty("ide.file.chooser.answer");
      System.out.println("[file chooser] " + descriptor.getTitle() + ": " + answer);
      chosen = answer == null ? null : LocalFileSystem.getInstance().findFileByPath(answer);
    }
    else {
      final JFileChooser chooser = new JFileChooser(toSelect == null ? null : toSelect.getPath());
      chooser.setDialogTitle(descriptor.getTitle());
      // Files and folders are shown whatever the descriptor allows; the IDE dialog hides what
      // cannot be chosen.
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
      final File file = chooser.getSelectedFile();
      chosen = LocalFileSystem.getInstance().findFileByIoFile(file);
    }
    return descriptor.isFileSelectable(chosen) ? chosen : null;
  }
}
