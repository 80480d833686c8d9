// Stand-in for the IDE: a text field with a browse button that asks the file chooser for a path.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.BorderLayout;
import javax.swing.*;

public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField myTextField = new JTextField();
  private final JButton myButton = new JButton("...");

  public TextFieldWithBrowseButton() {
    super(new BorderLayout(2, 0));
    add(myTextField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  /** The button opens the file chooser at the current path; the chosen file's path fills the field. */
  public void addBrowseFolderListener(String title, String description, Project project,
                                      FileChooserDescriptor descriptor) {
    // The description is not used here; the IDE shows it in the file chooser.
    myButton.addActionListener(e -> {
      final VirtualFile current = LocalFileSystem.getInstance().findFileByPath(getText());
      final VirtualFile chosen = FileChooser.chooseFile(descriptor.withTitle(title), project, current);
      if (chosen != null) setText(chosen.getPath());
    });
  }

  public JButton getButton() { return myButton; }
  public String getText() { return myTextField.getText(); }
  public void setText(String text) { myTextField.setText(text); }
}
