// Stand-in for the IDE: form rows of a configuration's program arguments, working directory and environment.
package com.intellij.execution.ui;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.ui.components.JBTextField;
import javax.swing.*;

public class CommonProgramParametersPanel extends JPanel {
  protected LabeledComponent<JBTextField> myProgramParametersComponent, myWorkingDirectoryComponent, myEnvVariablesComponent;

  /** Subclasses make their rows in initComponents, before it calls addComponents. */
  public CommonProgramParametersPanel() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    initComponents();
  }

  protected static <T extends JComponent> LabeledComponent<T> row(T component, String label) { return LabeledComponent.create(component, label, "West"); }

  protected void initComponents() {
    myProgramParametersComponent = row(new JBTextField(), "Program arguments:");
    myWorkingDirectoryComponent = row(new JBTextField(), "Working directory:");
    myEnvVariablesComponent = row(new JBTextField(), "Environment variables:");
    addComponents();
  }

  protected void addComponents() { addCommonComponents(); }

  protected void addCommonComponents() {
    add(myProgramParametersComponent);
    add(myWorkingDirectoryComponent);
    add(myEnvVariablesComponent);
  }

  /**
   * Does nothing here, whereas the IDE panel aligns its rows' labels to the anchor.
   */
  public void setAnchor(JComponent anchor) {}

  public void applyTo(CommonProgramRunConfigurationParameters configuration) {
    configuration.setProgramParameters(myProgramParametersComponent.getComponent().getText());
    configuration.setWorkingDirectory(myWorkingDirectoryComponent.getComponent().getText());
    // Passes the field's raw text, where the IDE passes a map of names and values.
    configuration.setEnvs(myEnvVariablesComponent.getComponent().getText());
  }

  public void reset(CommonProgramRunConfigurationParameters configuration) {
    myProgramParametersComponent.getComponent().setText(configuration.getProgramParameters());
    myWorkingDirectoryComponent.getComponent().setText(configuration.getWorkingDirectory());
    myEnvVariablesComponent.getComponent().setText(configuration.getEnvs());
  }
}
