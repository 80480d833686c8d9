// Stand-in for the IDE: the form of an executable's configuration: the executable, then the parameters panel.
package com.jetbrains.cidr.cpp.execution.compound;

import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.ui.components.JBTextField;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import javax.swing.*;

public class CidrCompoundRunConfigurationSettingsEditor extends SettingsEditor<GdbServerRunConfiguration> {
  /**
   * A plain text field in this stub, while the IDE's form picks the executable from the project's
   * targets.
   */
  private final JBTextField myExecutable = new JBTextField();
  private CommonProgramParametersPanel myParameters;
  /**
   * Both arguments are ignored in this stub.
   */
  public CidrCompoundRunConfigurationSettingsEditor(Project project, CidrCompoundConfigurationHelper helper) {}
  protected CommonProgramParametersPanel createProgramParametersPanel() { return new CommonProgramParametersPanel(); }

  protected JComponent createEditor() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(LabeledComponent.create(myExecutable, "Executable:", "West"));
    panel.add(myParameters = createProgramParametersPanel());
    return panel;
  }

  protected void resetEditorFrom(GdbServerRunConfiguration configuration) {
    myExecutable.setText(configuration.getExecutable());
    myParameters.reset(configuration);
  }

  protected void applyEditorTo(GdbServerRunConfiguration configuration) {
    configuration.setExecutable(myExecutable.getText());
    myParameters.applyTo(configuration);
  }
}
