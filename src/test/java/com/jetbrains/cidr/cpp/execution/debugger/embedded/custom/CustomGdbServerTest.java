/*
 * Exercises the custom GDB server run configuration: its XML form, how the reset-after-download
 * flag is parsed, its settings editor, a debug session against the stub openocd, and the commands
 * the launcher adds after connecting. It borrows read, write, output and execute from OpenOcdTest;
 * its own read wraps the server element in a configuration of this type. Most tests pass a null
 * project. Only the debug test opens a project on the temp directory, and it disposes that project
 * at its end.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.custom;

import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.xdebugger.*;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.OpenOcdTest;
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.jetbrains.cidr.cpp.execution.debugger.embedded.OpenOcdTest.*;
import static com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver.createConsoleCommand;
import static org.junit.jupiter.api.Assertions.*;

class CustomGdbServerTest {
  @TempDir File myDir;

  private static CustomGdbServerRunConfiguration read(Project project, String server) throws Exception {
    return OpenOcdTest.read(project, "<configuration type='" + CustomGdbServerConfigurationType.TYPE_ID + "' executable='app.elf'>" + server + "</configuration>");
  }

  @Test
  void resetSettingsLiveOnTheCustomGdbServerElement() throws Exception {
    // Defaults from a bare server element: ALWAYS download, no warm-up, "monitor reset" as the
    // reset command and reset after download on.
    final String stored = "<configuration executable=\"app.elf\" working-dir=\"\" envs=\"\"><custom-gdb-server server=\"s\" server-args=\"\" remote=\"\" " +
                          "download-type=\"ALWAYS\" warmup-ms=\"0\" debugger=\"Default\" reset-cmd=\"monitor reset\" reset-after-download=\"true\" /></configuration>";
    assertEquals(stored, write(read(null, "<custom-gdb-server server='s'/>")));
    // An empty reset command is stored as empty rather than replaced by the default.
    assertEquals(stored.replace("monitor reset\" reset-after-download=\"true", "\" reset-after-download=\"false"),
                 write(read(null, "<custom-gdb-server server='s' reset-cmd='' reset-after-download='false'/>")));
  }

  @Test
  void onlyFalseTurnsResetAfterDownloadOff() throws Exception {
    // Any value but lowercase false, including False, 0 and empty, leaves the flag on.
    for (String value : List.of("False", "0", "")) assertTrue(read(null, "<custom-gdb-server reset-after-download='" + value + "'/>").isResetAfterDownload());
    assertFalse(read(null, "<custom-gdb-server reset-after-download='false'/>").isResetAfterDownload());
  }

  @Test
  @SuppressWarnings("unchecked")
  void editorShowsAndAppliesTheServerAndResetRows() throws Exception {
    final CustomGdbServerRunConfiguration stored = read(null, "<custom-gdb-server server='s' server-args='-a' remote=':1' download-type='NONE' " +
                                                              "warmup-ms='5' reset-cmd='mon r' reset-after-download='false'/>");
    final SettingsEditor<CustomGdbServerRunConfiguration> editor = (SettingsEditor<CustomGdbServerRunConfiguration>)stored.getConfigurationEditor();
    // Copies every field into the editor and then into a blank configuration, so equal XML proves
    // the editor carries each field both ways.
    editor.resetFrom(stored);
    final CustomGdbServerRunConfiguration applied = read(null, "");
    editor.applyTo(applied);
    assertEquals(write(stored), write(applied));
    // The rows are the children of the editor's second component, so this depends on the editor's
    // layout.
    final Component[] rows = ((Container)((Container)editor.getComponent()).getComponent(1)).getComponents();
    final Component reset = Arrays.stream(rows).filter(c -> c instanceof LabeledComponent<?> row &&
      row.getLabel().getText().equals(EmbeddedBundle.message("gdb.parameters.panel.reset.command"))).findFirst().orElseThrow();
    assertFalse(reset.isVisible());
    // Ticking the first checkbox in the rows switches the editor to advanced mode, which reveals
    // the reset row.
    Arrays.stream(rows).filter(JCheckBox.class::isInstance).map(JCheckBox.class::cast).findFirst().orElseThrow().setSelected(true);
    assertTrue(reset.isVisible(), "in the advanced mode");
  }

  @Test
  void debugSendsDownloadAndResetAfterConnectingAndTheResetActionStepsIn() throws Throwable {
    Files.write(new File(myDir, "app.elf").toPath(), new byte[1]);
    final Project project = ProjectUtil.openOrImport(myDir.getPath(), null, false);
    // The server args set the stub's gdb port, and remote points at the same port; &quot; gives
    // quotes inside the attribute.
    final CustomGdbServerRunConfiguration c = read(project, "<custom-gdb-server server='" + OPENOCD +
      "' server-args='-c &quot;gdb_port 53351&quot;' remote=':53351' reset-cmd='monitor reset halt'/>");
    assertTrue(output(() -> execute(DefaultDebugExecutor.getDebugExecutorInstance(), c)).contains("gdb.server.run {server=openocd}"));
    final XDebugSession session = XDebuggerManager.getInstance(project).getCurrentSession();
    final CidrDebugProcess process = (CidrDebugProcess)session.getDebugProcess();
    final String reset = createConsoleCommand("monitor reset halt");
    // Right after connecting, the driver's third and fourth commands are the download and then the
    // reset as a console command.
    assertEquals(List.of("-target-download", reset), process.getDriver().getCommands().subList(2, 4));
    final AnAction action = session.getUI().getActions().get(0);
    // A null event is enough for this action.
    action.actionPerformed(null);
    // the reset's command, then the step that it posts
    for (int i = 0; i < 2; i++) process.postCommand((CidrDebugProcess.DebuggerCommand)driver -> {}).get();
    session.stop();
    // Pressed again after stop, the action sends nothing, which the final size of seven checks.
    action.actionPerformed(null);
    // The reset's command, a single-instruction step, and then the disconnect from stop.
    assertEquals(List.of(reset, "-exec-step-instruction", "-target-disconnect"), process.getDriver().getCommands().subList(4, 7));
    assertEquals(7, process.getDriver().getCommands().size(), "nothing without a session");
    ProjectUtil.closeAndDispose(project);
  }

  @Test
  void additionalCommandsDownloadPerTypeThenTheResetWhenOnAndSet() throws Exception {
    final File file = new File(myDir, "app.elf");
    Files.write(file.toPath(), new byte[1]);
    final CustomGdbServerRunConfiguration c = read(null, "<custom-gdb-server/>");
    // The launcher comes from getState with no executor or project.
    final CustomGdbServerLauncher launcher = (CustomGdbServerLauncher)((CidrCommandLineState)c.getState(null, new ExecutionEnvironment(null, null, c))).getLauncher();
    final List<String> downloadAndReset = List.of("-target-download", createConsoleCommand("monitor reset"));
    // The defaults ALWAYS and "monitor reset" give a download followed by the reset.
    assertEquals(downloadAndReset, launcher.getAdditionalCommands(file));
    c.setResetAfterDownload(false);
    assertEquals(List.of("-target-download"), launcher.getAdditionalCommands(file));
    c.setResetAfterDownload(true);
    c.setResetCommand("");
    // An empty reset command also drops the reset, even with the flag on.
    assertEquals(List.of("-target-download"), launcher.getAdditionalCommands(file));
    c.setResetCommand("monitor reset");
    c.setDownloadType(DownloadType.UPDATED_ONLY);
    assertEquals(downloadAndReset, launcher.getAdditionalCommands(file));
    // With UPDATED_ONLY the first call downloads; an unchanged file then gets neither download nor
    // reset, because the reset follows only a download.
    assertEquals(List.of(), launcher.getAdditionalCommands(file), "unchanged since the last download");
    c.setDownloadType(DownloadType.NONE);
    // NONE sends nothing, not even the reset.
    assertEquals(List.of(), launcher.getAdditionalCommands(file));
  }
}
