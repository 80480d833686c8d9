/*
 * Edits an OpenOCD run configuration through seven labelled fields stacked vertically.
 * resetEditorFrom copies the configuration into the fields and applyEditorTo copies them back,
 * turning the port texts into numbers. The debugger list holds the names of the toolchains known
 * when the editor is built. The board field's browse button opens a .cfg chooser at the scripts
 * directory that OpenOcdConfiguration.findOcdScripts derives from the OpenOCD location in the
 * embedded settings state.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBTextField;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.EmbeddedSettingsConfigurable;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.OpenOcdConfiguration;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.OpenOcdConfiguration.ResetType;
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/** The OpenOCD configuration's form; OpenOCD's location is a setting. */
public class OpenOcdConfigurationEditor extends SettingsEditor<OpenOcdConfiguration> {
  private final JBTextField myExecutable = new JBTextField();
  private final JComboBox<String> myDebugger = new JComboBox<>();
  private final TextFieldWithBrowseButton myBoardConfig = new TextFieldWithBrowseButton();
  private final JBTextField myGdbPort = new JBTextField();
  private final JBTextField myTelnetPort = new JBTextField();
  private final JComboBox<DownloadType> myDownloadType = new JComboBox<>(DownloadType.values());
  private final JComboBox<ResetType> myResetType = new JComboBox<>(ResetType.values());

  public OpenOcdConfigurationEditor(@NotNull Project project, @NotNull CidrCompoundConfigurationHelper helper) {
    // Filled only here, so a toolchain added later is not offered until a new editor is built.
    CPPToolchains.getInstance().getToolchains().forEach(t -> myDebugger.addItem(t.getName()));
    myBoardConfig.getButton().addActionListener(e -> {
      // chooseFile returns null when the dialog is cancelled, which leaves the board text as it
      // was.
      final VirtualFile file = FileChooser.chooseFile(
        FileChooserDescriptorFactory.createSingleFileDescriptor("cfg").withTitle(EmbeddedBundle.message("openocd.editor.board.title")), project,
        LocalFileSystem.getInstance().findFileByIoFile(OpenOcdConfiguration.findOcdScripts(new File(EmbeddedSettingsConfigurable.getState().openOcdLocation))));
      if (file != null) myBoardConfig.setText(file.getPath());
    });
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    final Box rows = Box.createVerticalBox();
    // keys and fields are parallel arrays: row i is labelled from the bundle key openocd.editor.
    // plus keys[i], and this order is the row order.
    final String[] keys = {"executable", "debugger", "board", "gdb.port", "telnet.port", "download", "reset"};
    final JComponent[] fields = {myExecutable, myDebugger, myBoardConfig, myGdbPort, myTelnetPort, myDownloadType, myResetType};
    for (int i = 0; i < keys.length; i++) rows.add(LabeledComponent.create(fields[i], EmbeddedBundle.message("openocd.editor." + keys[i]), BorderLayout.WEST));
    return rows;
  }

  @Override
  protected void resetEditorFrom(@NotNull OpenOcdConfiguration configuration) {
    myExecutable.setText(configuration.getExecutable());
    // Selects by name; on this non-editable combo a name that is not among the items leaves the
    // selection unchanged.
    myDebugger.setSelectedItem(configuration.getDebuggerData().getOrCreateDebuggerToolchain().getName());
    myBoardConfig.setText(configuration.getBoardConfigFile());
    // Ports are shown as they are stored, so a stored -1 shows as "-1".
    myGdbPort.setText(String.valueOf(configuration.getGdbPort()));
    myTelnetPort.setText(String.valueOf(configuration.getTelnetPort()));
    myDownloadType.setSelectedItem(configuration.getDownloadType());
    myResetType.setSelectedItem(configuration.getResetType());
  }

  @Override
  protected void applyEditorTo(@NotNull OpenOcdConfiguration configuration) {
    // -1 when not a number, which the check reports.
    configuration.setGdbPort(StringUtil.parseInt(myGdbPort.getText(), -1));
    configuration.setTelnetPort(StringUtil.parseInt(myTelnetPort.getText(), -1));
    configuration.setExecutable(myExecutable.getText());
    // getSelectedItem is null when the toolchain list was empty.
    configuration.getDebuggerData().setToolchainName((String)myDebugger.getSelectedItem());
    configuration.setBoardConfigFile(myBoardConfig.getText());
    // The casts hold because both enum combos are filled only from values().
    configuration.setDownloadType((DownloadType)myDownloadType.getSelectedItem());
    configuration.setResetType((ResetType)myResetType.getSelectedItem());
  }
}
