// Stand-in for the IDE: the wizard's step: the location, the generator's settings, the error and Create.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel;
import com.intellij.platform.DirectoryProjectGenerator;
import java.awt.GridLayout;
import java.awt.Window;
import javax.swing.*;

public class ProjectSettingsStepBase<T> extends AbstractActionWithPanel {
  private final DirectoryProjectGenerator<T> myGenerator;
  private final AbstractNewProjectStep.AbstractCallback<T> myCallback;
  private final JTextField myLocation = new JTextField(30);
  private final JLabel myError = new JLabel();
  private final JButton myCreate = new JButton("Create");

  public ProjectSettingsStepBase(DirectoryProjectGenerator<T> projectGenerator, AbstractNewProjectStep.AbstractCallback<T> callback) {
    myGenerator = projectGenerator;
    myCallback = callback;
  }

  @Override
  public JPanel createPanel() {
    final JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(myLocation);
    final JPanel advanced = createAdvancedSettings();
    if (advanced != null) panel.add(advanced);
    panel.add(myError);
    panel.add(myCreate);
    myCreate.addActionListener(e -> actionPerformed(null));
    myLocation.addCaretListener(e -> checkValid());
    return panel;
  }

  protected JPanel createAdvancedSettings() { return null; }
  public void onPanelSelected() {}

  public boolean checkValid() {
    final String error = myGenerator.validate(getProjectLocation()).getErrorMessage();
    setErrorText(error);
    return error == null;
  }

  /** Create is off while there is an error. */
  public void setErrorText(String text) {
    myError.setText(text);
    myCreate.setEnabled(text == null);
  }

  public String getErrorText() { return myError.getText(); }
  public String getProjectLocation() { return myLocation.getText().trim(); }
  public void setProjectLocation(String path) { myLocation.setText(path); }

  /** Create: checks, hands over to the wizard, closes the window. */
  @Override
  public void actionPerformed(AnActionEvent e) {
    if (!checkValid()) return;
    myCallback.consume(this, myGenerator);
    final Window window = SwingUtilities.getWindowAncestor(myCreate);
    if (window != null) window.dispose();
  }
}
