/*
 * Defines an OpenOCD-backed GDB server run configuration: it holds the GDB and telnet ports, the
 * board config file and the reset type, and persists them under an "openocd" child element. The
 * GDB remote string is built from the GDB port, and the server executable comes from the global
 * embedded settings, so both setters for those reject changes. Validation checks the debugger
 * toolchain, then, for a run, the executable and its scripts directory, the ports and the board
 * config. Launching wraps an OpenOcdLauncher in a CidrCommandLineState.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.OpenOcdConfigurationEditor;
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.cpp.execution.gdbserver.Utils;
import com.jetbrains.cidr.cpp.execution.remote.CLionRemoteRunConfigurationKt;
import com.jetbrains.cidr.execution.CidrCommandLineState;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenOcdConfiguration extends GdbServerRunConfiguration {
  public static final int DEFAULT_GDB_PORT = 3333;
  public static final int DEFAULT_TELNET_PORT = 4444;

  public static final String SCRIPTS_PATH_SHORT = "scripts";
  public static final String SCRIPTS_PATH_LONG = "share/openocd/" + SCRIPTS_PATH_SHORT;

  /**
   * Also feeds getGdbRemoteString, so changing it changes where GDB connects; validation requires
   * it to differ from telnetPort.
   */
  private int gdbPort = DEFAULT_GDB_PORT;
  private int telnetPort = DEFAULT_TELNET_PORT;
  /**
   * Null until set or loaded; a load without an "openocd" element sets it to the empty string
   * instead, and validation rejects both null and empty.
   */
  @Nullable
  private String boardConfigFile;
  @NotNull
  private ResetType resetType = DEFAULT_RESET;

  private static final String ATTR_GDB_PORT = "gdb-port";
  private static final String ATTR_TELNET_PORT = "telnet-port";
  private static final String ATTR_BOARD_CONFIG = "board-config";
  public static final String ATTR_RESET_TYPE = "reset-type";
  public static final ResetType DEFAULT_RESET = ResetType.INIT;

  public static final String TAG_OPENOCD = "openocd";

  @Override
  public String getGdbRemoteString() {
    // With the default port this yields "tcp:localhost:3333"; the host is always localhost.
    return "tcp:localhost:" + getGdbPort();
  }

  @Override
  public void setGdbRemoteString(@NotNull String gdbRemoteString) {
    // The remote string is derived from gdbPort, so it cannot be set directly.
    throw new IllegalArgumentException("Not supported");
  }

  @NotNull
  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new OpenOcdConfigurationEditor(
        getProject(),
        getHelper()
    );
  }

  @Nullable
  @Override
  public CidrCommandLineState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) {
    // The launcher gets this configuration and the debugger toolchain, creating the toolchain if
    // none is set yet.
    final OpenOcdLauncher debugRunner = new OpenOcdLauncher(env, this, getDebuggerData().getOrCreateDebuggerToolchain());
    return new CidrCommandLineState(env, debugRunner);
  }

  @Override
  public void readExternalGdbServerInfo(@NotNull Element element) throws InvalidDataException {
    final Element ocdElement = element.getChild(TAG_OPENOCD);
    // The debugger data and board config are read only when the child element exists.
    if (ocdElement != null) {
      getDebuggerData().readExternal(ocdElement);
      boardConfigFile = ocdElement.getAttributeValue(ATTR_BOARD_CONFIG);
    }
    else {
      boardConfigFile = "";
    }
    // The possibly null child element goes to the Utils readers together with defaults of 3333,
    // 4444, INIT and ALWAYS for the four values.
    gdbPort = Utils.readIntAttr(ocdElement, ATTR_GDB_PORT, DEFAULT_GDB_PORT);
    telnetPort = Utils.readIntAttr(ocdElement, ATTR_TELNET_PORT, DEFAULT_TELNET_PORT);
    resetType = Utils.readEnumAttr(ocdElement, ATTR_RESET_TYPE, DEFAULT_RESET);
    setDownloadType(Utils.readEnumAttr(ocdElement, "download-type", DownloadType.ALWAYS));
  }

  @Override
  public void writeExternalGdbServerInfo(@NotNull Element element) throws WriteExternalException {
    final Element ocdElement = new Element(TAG_OPENOCD);
    element.addContent(ocdElement);
    getDebuggerData().writeExternal(ocdElement);
    ocdElement.setAttribute(ATTR_GDB_PORT, String.valueOf(gdbPort));
    ocdElement.setAttribute(ATTR_TELNET_PORT, String.valueOf(telnetPort));
    // A null board config writes no attribute, and reading it back gives null again, since JDOM
    // returns null for a missing attribute.
    if (boardConfigFile != null) {
      ocdElement.setAttribute(ATTR_BOARD_CONFIG, boardConfigFile);
    }
    // Enum values are stored by name(), not toString(), because toString() returns localized
    // display text.
    ocdElement.setAttribute(ATTR_RESET_TYPE, resetType.name());
    ocdElement.setAttribute("download-type", getDownloadType().name());
  }

  public OpenOcdConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory, @Nullable final String name) {
    super(project, factory, name);
  }

  /**
   * Each constant carries the OpenOCD command text for its reset mode; NONE has an empty command.
   */
  public enum ResetType {
    RUN("init;reset run;"),
    INIT("init;reset init;"),
    HALT("init;reset halt"),
    NONE("");

    @NotNull
    private final String command;

    @Override
    @NotNull
    public String toString() {
      // Only display text for the UI; persistence goes through name().
      switch (this) {
        case INIT:
          return EmbeddedBundle.message("mcu.reset.type.INIT");
        case HALT:
          return EmbeddedBundle.message("mcu.reset.type.HALT");
        case RUN:
          return EmbeddedBundle.message("mcu.reset.type.RUN");
        default:
          return EmbeddedBundle.message("mcu.reset.type.NONE");
      }
    }

    ResetType(@NotNull String command) {
      this.command = command;
    }

    @NotNull
    public final String getCommand() {
      return command;
    }
  }

  @Override
  public void doCheckConfiguration(boolean runConfig) throws RuntimeConfigurationException {
    // The toolchain check runs on every validation, while the executable and scripts checks run
    // only when runConfig is true.
    CLionRemoteRunConfigurationKt.checkDebuggerToolchain(getDebuggerData().getOrCreateDebuggerToolchain(), getProject());
    if (runConfig) {
      if (!serverExecutableIsNotEmpty()) throw new RuntimeConfigurationException(EmbeddedBundle.message("set.openocd.location"));
      if (!serverExecutableExists()) throw new RuntimeConfigurationException(EmbeddedBundle.message("set.openocd.location"));
      final File ocdLocation = new File(getServerExecutable());
      // When the scripts directory is missing, an error dialog is shown and
      // ProcessCanceledException is thrown instead of RuntimeConfigurationException.
      requireAndReport(getProject(), findOcdScripts(ocdLocation));
    }
    Utils.checkPort(gdbPort);
    Utils.checkPort(telnetPort);
    if (gdbPort == telnetPort) throw new RuntimeConfigurationException(EmbeddedBundle.message("openocd.ports.should.be.different"));
    // This runs after the port checks, so a port error is reported before a missing board config.
    if (StringUtil.isEmpty(boardConfigFile)) throw new RuntimeConfigurationException(EmbeddedBundle.message("openocd.board.config.not.defined"));
  }

  @NotNull
  @Override
  public String getServerExecutable() {
    // Read from the global embedded settings, so every OpenOCD configuration shares one executable
    // path.
    return EmbeddedSettingsConfigurable.getState().openOcdLocation;
  }

  @Override
  public void setServerExecutable(@NotNull String serverExecutable) {
    throw new IllegalArgumentException("Not supported");
  }

  /**
   * Turns a missing file into a user-visible error plus cancellation, for callers that cannot
   * declare ConfigurationException.
   */
  @NotNull
  public static File requireAndReport(@NotNull Project project, @Nullable File file) {
    try {
      return require(file);
    }
    catch (ConfigurationException e) {
      EmbeddedMessages.showErrorMessage(project, e);
      throw new ProcessCanceledException();
    }
  }

  @NotNull
  public static File require(@Nullable File file) throws ConfigurationException {
    // Both a null file and a path that does not exist are rejected with the same message.
    if (file == null || !file.exists())
      throw new ConfigurationException(EmbeddedBundle.message("set.openocd.location"), "OpenOCD");
    return file;
  }

  /**
   * Assumes a layout of <root>/bin/<executable>: for /opt/openocd/bin/openocd it tries
   * /opt/openocd/share/openocd/scripts first, then falls back to /opt/openocd/scripts.
   */
  @NotNull
  public static File findOcdScripts(@NotNull File openOcdLocation) {
    final File bin = openOcdLocation.getParentFile();
    File ocdDir = null;
    if (bin != null) {
      ocdDir = bin.getParentFile();
    }
    // When the executable has no grandparent, for example a bare relative name, the executable
    // path itself is used as the root.
    if (ocdDir == null) {
      ocdDir = openOcdLocation;
    }
    File scriptsDir = new File(ocdDir, SCRIPTS_PATH_LONG);
    if (!scriptsDir.exists()) scriptsDir = new File(ocdDir, SCRIPTS_PATH_SHORT);
    // The short path is returned even if it does not exist either, so callers check existence, as
    // require does.
    return scriptsDir;
  }

  public int getGdbPort() {
    return gdbPort;
  }

  public void setGdbPort(int gdbPort) {
    this.gdbPort = gdbPort;
  }

  public int getTelnetPort() {
    return telnetPort;
  }

  public void setTelnetPort(int telnetPort) {
    this.telnetPort = telnetPort;
  }

  @Nullable
  @NlsSafe
  public String getBoardConfigFile() {
    return boardConfigFile;
  }

  public void setBoardConfigFile(@Nullable String boardConfigFile) {
    this.boardConfigFile = boardConfigFile;
  }

  @NotNull
  public ResetType getResetType() {
    return resetType;
  }

  public void setResetType(@NotNull ResetType resetType) {
    this.resetType = resetType;
  }
}
