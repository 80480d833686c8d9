/*
 * Run configuration for debugging through a custom GDB server. On top of GdbServerRunConfiguration
 * it adds a reset command, defaulting to "monitor reset", and a flag to run it after download,
 * defaulting to true. Both are saved as attributes of a custom-gdb-server child element, which
 * writeExternal requires the superclass to have written already. They are edited through
 * CustomGdbServerRunConfigurationSettingsEditor and read by the CustomGdbServerLauncher that
 * getState builds.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.custom;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.execution.CidrCommandLineState;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomGdbServerRunConfiguration extends GdbServerRunConfiguration implements RunConfigurationWithSuppressedDefaultRunAction {
  private static final String ATTR_RESET_COMMAND = "reset-cmd";
  private static final String DEFAULT_RESET_COMMAND = "monitor reset";
  private static final String ATTR_RESET_AFTER_DOWNLOAD = "reset-after-download";
  private String myResetCommand = DEFAULT_RESET_COMMAND;
  private boolean myResetAfterDownload = true;

  public CustomGdbServerRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new CustomGdbServerRunConfigurationSettingsEditor(getProject(), getHelper());
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // If the child is missing, both fields keep their current values, which are the defaults on a
    // fresh object.
    Element custom = element.getChild("custom-gdb-server");
    if (custom != null) {
      myResetCommand = custom.getAttributeValue(ATTR_RESET_COMMAND, DEFAULT_RESET_COMMAND);
      // Only the exact text "false" turns the flag off; a missing attribute or any other value
      // reads as true.
      myResetAfterDownload = !Boolean.FALSE.toString().equals(custom.getAttributeValue(ATTR_RESET_AFTER_DOWNLOAD));
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    Element customGdbServer = element.getChild("custom-gdb-server");
    // Relies on super.writeExternal having already added this child; the flag is written as "true"
    // or "false", matching what readExternal parses.
    assert customGdbServer != null;
    customGdbServer.setAttribute(ATTR_RESET_COMMAND, myResetCommand);
    customGdbServer.setAttribute(ATTR_RESET_AFTER_DOWNLOAD, Boolean.toString(myResetAfterDownload));
  }

  @Nullable
  @Override
  public CidrCommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    // A new launcher is built for each execution, using the debugger toolchain from the debugger
    // data.
    CustomGdbServerLauncher launcher = new CustomGdbServerLauncher(environment, this, getDebuggerData().getOrCreateDebuggerToolchain());
    return new CidrCommandLineState(environment, launcher);
  }

  @NotNull
  public String getResetCommand() {
    return myResetCommand;
  }

  public void setResetCommand(@NotNull String resetCommand) {
    myResetCommand = resetCommand;
  }

  public boolean isResetAfterDownload() {
    return myResetAfterDownload;
  }

  public void setResetAfterDownload(boolean afterDownload) {
    myResetAfterDownload = afterDownload;
  }
}
