// Stand-in for the IDE: the GDB server rows of a configuration's form; the working directory and environment
// rows show in the advanced mode only.
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.*;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import javax.swing.*;

public class GdbParametersPanel extends CommonProgramParametersPanel {
  protected LabeledComponent<JComboBox<String>> myDebuggersComponent;
  protected LabeledComponent<JComboBox<DownloadType>> myDownloadComponent;
  protected LabeledComponent<JBTextField> myGdbServerComponent, myGdbRemoteComponent, myDelayComponent;
  private JBCheckBox myAdvanced;

  protected void initComponents() {
    myDebuggersComponent = row(new JComboBox<>(), "Debugger:");
    CPPToolchains.getInstance().getToolchains().forEach(t -> myDebuggersComponent.getComponent().addItem(t.getName()));
    myDownloadComponent = row(new JComboBox<>(DownloadType.values()), "Download executable:");
    myGdbServerComponent = row(new JBTextField(), "GDB Server:");
    myGdbRemoteComponent = row(new JBTextField(), "'target remote' args:");
    myDelayComponent = row(new JBTextField(), "Warm-up delay (ms):");
    myAdvanced = new JBCheckBox("Advanced GDB Server Options");
    super.initComponents();
    myProgramParametersComponent.getLabel().setText("GDB Server args:");
    myAdvanced.addItemListener(e -> onAdvancedPanelChanged(myAdvanced.isSelected()));
    onAdvancedPanelChanged(false);
  }

  protected void addComponents() {
    add(myDebuggersComponent);
    add(myDownloadComponent);
    addCommonComponents();
    add(myDelayComponent);
  }

  protected void addCommonComponents() {
    add(myGdbServerComponent);
    add(myProgramParametersComponent);
    add(myGdbRemoteComponent);
    add(myAdvanced);
    add(myWorkingDirectoryComponent);
    add(myEnvVariablesComponent);
  }

  /** The window grows or shrinks with the rows, after subclasses have changed theirs. */
  protected void onAdvancedPanelChanged(boolean fullMode) {
    myWorkingDirectoryComponent.setVisible(fullMode);
    myEnvVariablesComponent.setVisible(fullMode);
    SwingUtilities.invokeLater(() -> { if (SwingUtilities.getWindowAncestor(this) != null) SwingUtilities.getWindowAncestor(this).pack(); });
  }

  public void applyTo(CommonProgramRunConfigurationParameters configuration) {
    super.applyTo(configuration);
    final GdbServerRunConfiguration c = (GdbServerRunConfiguration)configuration;
    c.getDebuggerData().setToolchainName((String)myDebuggersComponent.getComponent().getSelectedItem());
    c.setDownloadType((DownloadType)myDownloadComponent.getComponent().getSelectedItem());
    c.setServerExecutable(myGdbServerComponent.getComponent().getText());
    c.setGdbRemoteString(myGdbRemoteComponent.getComponent().getText());
    c.setWarmupMs(StringUtil.parseInt(myDelayComponent.getComponent().getText(), 0));
  }

  public void reset(CommonProgramRunConfigurationParameters configuration) {
    super.reset(configuration);
    final GdbServerRunConfiguration c = (GdbServerRunConfiguration)configuration;
    myDebuggersComponent.getComponent().setSelectedItem(c.getDebuggerData().getOrCreateDebuggerToolchain().getName());
    myDownloadComponent.getComponent().setSelectedItem(c.getDownloadType());
    myGdbServerComponent.getComponent().setText(c.getServerExecutable());
    myGdbRemoteComponent.getComponent().setText(c.getGdbRemoteString());
    myDelayComponent.getComponent().setText(String.valueOf(c.getWarmupMs()));
  }
}
