// Stand-in for the IDE: the settings dialog. With a display it is a real dialog (OK applies, Cancel
// drops); without one it prints the page it would show and changes nothing.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import javax.swing.*;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();
  public static ShowSettingsUtil getInstance() { return ourInstance; }

  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
    // Only the first registered page of that class is shown, and nothing happens if none matches;
    // the IDE opens its whole settings dialog.
    for (Configurable configurable : Configurable.APPLICATION_CONFIGURABLE.getExtensionList()) {
      if (configurableClass.isInstance(configurable)) {
        editConfigurable(project, configurable);
        return;
      }
    }
  }

  /** Shows the page; returns whether OK was chosen. */
  public boolean editConfigurable(Project project, Configurable configurable) {
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("[settings] " + configurable.getDisplayName());
      return false;
    }
    final JComponent component = configurable.createComponent();
    configurable.reset();
    try {
      final JPanel panel = new JPanel(new BorderLayout());
      if (component != null) panel.add(component, BorderLayout.CENTER);
      final int answer = JOptionPane.showConfirmDialog(null, panel, configurable.getDisplayName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      if (answer != JOptionPane.OK_OPTION) return false;
      if (configurable.isModified()) configurable.apply();
      return true;
    }
    catch (ConfigurationException e) {
      System.out.println("[error] " + configurable.getDisplayName() + ": " + e.getMessage());
      return false;
    }
    finally {
      configurable.disposeUIResources();
    }
  }
}
