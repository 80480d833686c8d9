/*
 * Extends the shared GDB server parameters panel with a reset command field and a
 * reset-after-download checkbox, and copies both between the form and a
 * CustomGdbServerRunConfiguration. initComponents builds the reset row and then hands off to the
 * superclass. addComponents places the row in the form, and onAdvancedPanelChanged shows it only
 * in full mode. reset fills the form from a configuration and applyTo writes it back, and both
 * cast their argument, so any other configuration type fails the cast.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.custom;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbParametersPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class CustomGdbParametersPanel extends GdbParametersPanel {
  private JBTextField myResetCommandField;

  private LabeledComponent<?> myResetCommandComponent;
  private JBCheckBox myResetAfterDownload;

  @Override
  protected void initComponents() {
    // The bundle message is the field's starting text, not a hint; reset replaces it with the
    // stored command.
    myResetCommandField = new JBTextField(EmbeddedBundle.message("gdb.parameters.panel.reset.command.field"));
    JBPanel<JBPanel> resetPanel = new JBPanel<>(new BorderLayout(10, 2));
    resetPanel.add(myResetCommandField, BorderLayout.CENTER);
    myResetAfterDownload = new JBCheckBox(EmbeddedBundle.message("gdb.parameters.panel.after.download.checkbox"));
    resetPanel.add(myResetAfterDownload, BorderLayout.LINE_END);
    // The reset row is created before delegating to the superclass, so it already exists whenever
    // the overridden addComponents, setAnchor or onAdvancedPanelChanged read it.
    myResetCommandComponent = LabeledComponent.create(resetPanel, EmbeddedBundle.message("gdb.parameters.panel.reset.command"), BorderLayout.WEST);
    super.initComponents();
  }

  @Override
  protected void onAdvancedPanelChanged(boolean fullMode) {
    super.onAdvancedPanelChanged(fullMode);
    // The reset row is hidden unless fullMode is true.
    myResetCommandComponent.setVisible(fullMode);
  }

  /**
   * Fixes the vertical order: debugger, download, the shared rows from addCommonComponents, then
   * the reset row, then delay.
   */
  protected void addComponents() {
    add(myDebuggersComponent);
    add(myDownloadComponent);
    addCommonComponents();
    add(myResetCommandComponent);
    add(myDelayComponent);
  }

  @Override
  public void setAnchor(JComponent anchor) {
    // Gives every listed row, including the reset row, the same anchor so their labels line up.
    super.setAnchor(anchor);
    myGdbServerComponent.setAnchor(anchor);
    myGdbRemoteComponent.setAnchor(anchor);
    myDelayComponent.setAnchor(anchor);
    myResetCommandComponent.setAnchor(anchor);
    myProgramParametersComponent.setAnchor(anchor);
    myDownloadComponent.setAnchor(anchor);
    myWorkingDirectoryComponent.setAnchor(anchor);
    myEnvVariablesComponent.setAnchor(anchor);
  }

  @Override
  public void applyTo(@NotNull CommonProgramRunConfigurationParameters config) {
    super.applyTo(config);
    CustomGdbServerRunConfiguration gdbConfig = (CustomGdbServerRunConfiguration)config;
    // Stored as typed, without trimming; the launcher trims it only when building the console
    // reset action.
    gdbConfig.setResetCommand(myResetCommandField.getText());
    gdbConfig.setResetAfterDownload(myResetAfterDownload.isSelected());
  }

  @Override
  public void reset(@NotNull CommonProgramRunConfigurationParameters configuration) {
    super.reset(configuration);
    CustomGdbServerRunConfiguration gdbConfig = (CustomGdbServerRunConfiguration)configuration;

    myResetCommandField.setText(gdbConfig.getResetCommand());
    myResetAfterDownload.setSelected(gdbConfig.isResetAfterDownload());
  }
}
