/*
 * Drives the OpenOCD run configuration against a stub openocd binary. It covers the XML form, the
 * errors from checkConfiguration, flashing on Run, a debug session with OpenOCD as the server, the
 * generated server parameters, the output listener and the lookup of the scripts folder. Before
 * each test, a fresh temp directory gets a 64-byte app.elf and a project opened on it, and the
 * application-wide OpenOCD location is pointed back at the stub. The static helpers read, write,
 * output and execute are also used by CustomGdbServerTest. The tests see dialogs and notifications
 * through the standard output captured by output.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.execution.*;
import com.intellij.execution.configurations.*;
import com.intellij.execution.executors.*;
import com.intellij.execution.process.*;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.*;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.OpenOcdConfiguration.ResetType;
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;

import java.io.*;
import java.nio.file.Files;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import static com.jetbrains.cidr.cpp.embedded.EmbeddedBundle.message;
import static org.junit.jupiter.api.Assertions.*;

public class OpenOcdTest {
  /**
   * A relative path, resolved against the process working directory when the class loads.
   */
  public static final String OPENOCD = new File("stubs/openocd/bin/openocd").getAbsolutePath();
  /**
   * Only the opening tag: callers append an openocd element and the closing tag.
   */
  static final String TYPE = "<configuration type='" + OpenOcdConfigurationType.TYPE_ID + "' executable='app.elf'>";
  /**
   * Application-wide state, so a change made here outlives the test unless the test or the next
   * open sets it back.
   */
  final EmbeddedSettingsState mySettings = ApplicationManager.getApplication().getComponent(EmbeddedSettingsState.class);
  @TempDir File myDir;
  Project myProject;

  @BeforeEach
  void open() throws IOException {
    mySettings.openOcdLocation = OPENOCD;
    // Zero bytes are enough: the tests only need the executable to exist, as the missing.elf case
    // in runFlashesTheExecutable shows.
    Files.write(new File(myDir, "app.elf").toPath(), new byte[64]);
    myProject = ProjectUtil.openOrImport(myDir.getPath(), null, false);
  }

  @AfterEach
  void close() { ProjectUtil.closeAndDispose(myProject); }

  @SuppressWarnings("unchecked")
  public static <T extends RunConfiguration> T read(Project project, String xml) throws Exception {
    final Element element = new SAXBuilder().build(new StringReader(xml)).getRootElement();
    // Picks the registered type whose id equals the type attribute and builds a template through
    // its first factory. An unknown id fails the test at orElseThrow.
    final RunConfiguration configuration = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals(element.getAttributeValue("type"))).findFirst().orElseThrow()
      .getConfigurationFactories()[0].createTemplateConfiguration(project);
    // readExternal fills the template from the parsed attributes and children. The cast below is
    // unchecked, so a wrong T fails only at the caller's assignment.
    configuration.readExternal(element);
    return (T)configuration;
  }

  public static String write(RunConfiguration configuration) throws Exception {
    // A bare element with no type attribute, which is why the round trip in
    // settingsLiveInTheOpenOcdElement expects XML without one.
    final Element element = new Element("configuration");
    configuration.writeExternal(element);
    return new XMLOutputter().outputString(element);
  }

  /** What the action prints: the IDE's dialogs and notifications too. */
  public static String output(Executable action) throws Throwable {
    final PrintStream out = System.out;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush means each println reaches the buffer before toString reads it.
    System.setOut(new PrintStream(bytes, true));
    try {
      action.execute();
    }
    finally {
      // Put back even when the action throws; the exception then propagates and the captured text
      // is dropped.
      System.setOut(out);
    }
    return bytes.toString();
  }

  public static ProcessHandler execute(Executor executor, RunConfiguration configuration) throws ExecutionException {
    // The environment takes its project from the configuration, and the handler the executor
    // starts is returned to the caller.
    return executor.execute(new ExecutionEnvironment(executor, configuration.getProject(), configuration));
  }

  private OpenOcdConfiguration read(String openocd) throws Exception { return read(myProject, TYPE + openocd + "</configuration>"); }

  @Test
  void settingsLiveInTheOpenOcdElement() throws Exception {
    final String xml = "<configuration executable=\"app.elf\" working-dir=\"\" envs=\"\"><openocd debugger=\"Default\" gdb-port=\"3000\" " +
                       "telnet-port=\"3001\" board-config=\"b.cfg\" reset-type=\"HALT\" download-type=\"NONE\" /></configuration>";
    // The type attribute is added only for reading; write leaves it out, so the same text with
    // attributes in this order must come back.
    assertEquals(xml, write(read(myProject, xml.replace("<configuration", "<configuration type='" + OpenOcdConfigurationType.TYPE_ID + "'"))));
    // An empty openocd element gives the defaults: gdb port 3333, telnet port 4444, an empty board
    // config, INIT reset and ALWAYS download.
    assertTrue(write(read("")).endsWith("<openocd debugger=\"Default\" gdb-port=\"3333\" telnet-port=\"4444\" board-config=\"\" " +
                                        "reset-type=\"INIT\" download-type=\"ALWAYS\" /></configuration>"));
  }

  @Test
  void checkReportsWhatKeepsOpenOcdFromRunning() throws Throwable {
    final OpenOcdConfiguration c = read("<openocd gdb-port='3000' board-config='b.cfg'/>");
    // Passes with the stub location; each later step breaks one setting and checks the message it
    // produces.
    c.checkConfiguration();
    // A location that does not exist yet fails with set.openocd.location.
    mySettings.openOcdLocation = myDir + "/bin/openocd";
    assertEquals(message("set.openocd.location"), assertThrows(RuntimeConfigurationException.class, c::checkConfiguration).getMessage());
    // Once an empty file exists at that path, the check prints an error notification and throws
    // ProcessCanceledException instead.
    assertTrue(new File(myDir, "bin").mkdir() && new File(myDir, "bin/openocd").createNewFile());
    assertTrue(output(() -> assertThrows(ProcessCanceledException.class, c::checkConfiguration)).startsWith("[error] OpenOCD: " + message("set.openocd.location")));
    mySettings.openOcdLocation = OPENOCD;
    c.setGdbPort(-1);
    assertThrows(RuntimeConfigurationException.class, c::checkConfiguration);
    // 4444 equals the default telnet port, so the ports clash.
    c.setGdbPort(4444);
    assertEquals(message("openocd.ports.should.be.different"), assertThrows(RuntimeConfigurationException.class, c::checkConfiguration).getMessage());
    c.setGdbPort(3333);
    c.setBoardConfigFile(null);
    assertEquals(message("openocd.board.config.not.defined"), assertThrows(RuntimeConfigurationException.class, c::checkConfiguration).getMessage());
  }

  @Test
  void runFlashesTheExecutable() throws Throwable {
    final OpenOcdConfiguration c = read("<openocd board-config='board/st_nucleo_f4.cfg'/>");
    final Executor run = DefaultRunExecutor.getRunExecutorInstance();
    // waitFor returning true means the flashing process ended within its wait.
    final String output = output(() -> assertTrue(execute(run, c).waitFor()));
    // The expected text fixes the order: the flash stamp, a reset in run mode, shutdown, and then
    // an information notification. The output is the failure message.
    assertTrue(output.contains("** Programming Finished **\nInfo : target reset (run)\nshutdown command invoked\n[notification] INFORMATION"), output);
    // An empty board config, and then a missing executable, each make execute throw before
    // anything runs.
    c.setBoardConfigFile("");
    assertThrows(ExecutionException.class, () -> execute(run, c));
    c.setExecutable("missing.elf");
    assertThrows(ExecutionException.class, () -> execute(run, c));
  }

  @Test
  void debugStartsOpenOcdAsTheServerUntilTheStop() throws Throwable {
    // Fixed ports, distinct from those the other debug tests use.
    final OpenOcdConfiguration c = read("<openocd gdb-port='53341' telnet-port='53342' board-config='board/st_nucleo_f4.cfg'/>");
    final Executor debug = DefaultDebugExecutor.getDebugExecutorInstance();
    final String output = output(() -> execute(debug, c));
    // The server marker shows OpenOCD started as the GDB server, and the notification comes only
    // after the READY echo.
    assertTrue(output.contains("{server=openocd}") && output.contains("(((READY)))\n[notification] INFORMATION"), output);
    final XDebugSession session = XDebuggerManager.getInstance(myProject).getCurrentSession();
    assertInstanceOf(McuResetAction.class, session.getUI().getActions().get(0));
    session.stop();
    assertTrue(session.getDebugProcess().getProcessHandler().isProcessTerminated());
    // After stop, the driver's third and fourth commands must be the monitor shutdown and then the
    // disconnect.
    assertEquals("[-interpreter-exec console \"monitor shutdown\", -target-disconnect]",
                 ((CidrDebugProcess)session.getDebugProcess()).getDriver().getCommands().subList(2, 4).toString());
    // With an unknown board file the server fails, and execute reports
    // mcu.communication.failure.detailed together with an error notification.
    c.setBoardConfigFile("board/none.cfg");
    assertTrue(output(() -> assertEquals(message("mcu.communication.failure.detailed"),
                                         assertThrows(ExecutionException.class, () -> execute(debug, c)).getMessage())).contains("[notification] ERROR"));
  }

  @Test
  void serverParametersProgramPerDownloadTypeThenResetThenReady() throws Exception {
    final OpenOcdConfiguration c = read("<openocd board-config='b.cfg'/>");
    // getState gets a null executor, since only the launcher is needed to build parameters.
    final OpenOcdLauncher launcher = (OpenOcdLauncher)((CidrCommandLineState)c.getState(null, new ExecutionEnvironment(null, myProject, c))).getLauncher();
    final String program = " -c \"program {" + myDir.getAbsolutePath() + "/app.elf}\"";
    final String ready = " -c \"echo (((READY)))\"";
    // Defaults traced: tcl off, gdb 3333, telnet 4444, scripts under share, the board file,
    // program for ALWAYS, "reset init;" for INIT, and the READY echo last.
    assertEquals("-c \"tcl_port disabled\"  -c \"gdb_port 3333\"  -c \"telnet_port 4444\" -s " + OPENOCD.replace("bin/openocd", "share/openocd/scripts") +
                 " -f b.cfg" + program + " -c \"init;reset init;\"" + ready, launcher.getGdbServerParameters(c));
    c.setResetType(ResetType.HALT);
    c.setDownloadType(DownloadType.UPDATED_ONLY);
    // The first UPDATED_ONLY call still programs, and HALT gives "reset halt" with no trailing
    // semicolon.
    assertTrue(launcher.getGdbServerParameters(c).endsWith(program + " -c \"init;reset halt\"" + ready));
    c.setResetType(ResetType.NONE);
    // The same file again with UPDATED_ONLY skips program, and reset NONE adds no init command at
    // all.
    assertTrue(launcher.getGdbServerParameters(c).endsWith("b.cfg" + ready), "unchanged since the last download");
    c.setDownloadType(DownloadType.NONE);
    c.setResetType(ResetType.RUN);
    assertTrue(launcher.getGdbServerParameters(c).endsWith("b.cfg -c \"init;reset run;\"" + ready));
  }

  @Test
  void listenerFindsTheStampAndFailuresInLinesSplitAcrossEvents() throws Throwable {
    // The stamp and READY are split across events, and one line ends with \r\n, so the listener
    // must join partial lines.
    final OpenOcdListener flashed = listener("** Programming Sta", "rted **\r\n** Programming Finished **\necho (((READY)))\n(((REA", "DY)))");
    assertFalse(flashed.getResult().isDone(), "the stamp's line has not ended");
    // Passing the same listener continues its stream; the newline completes READY.
    assertEquals(OpenOcdListener.STATUS.FLASH_SUCCESS, listener(flashed, "\n").getResult().get());
    // Started without Finished before READY counts as an error.
    assertEquals(OpenOcdListener.STATUS.ERROR, listener("** Programming Started **\n(((READY)))\n").getResult().get());
    // getNow(null) shows the result is already set once the text has been fed in, without waiting.
    assertEquals(OpenOcdListener.STATUS.FLASH_SUCCESS, listener("** Programming Finished **\n(((READY)))\n").getResult().getNow(null));
    // No programming lines before READY means success without a flash.
    assertEquals(OpenOcdListener.STATUS.SUCCESS, listener("Info : target reset (init)\n(((READY)))\n").getResult().get());
    // An array so the lambda can hand back the listener it creates.
    final OpenOcdListener[] failed = {null};
    // The failure lines alone already print the error notification, before the process ends.
    assertEquals("[notification] ERROR Firmware download: " + message("download.notification.failure") + "\n",
                 output(() -> failed[0] = listener("Error: Can't find b.cfg\n** OpenOCD init failed **\n")));
    // Exit code 1 completes the result as ERROR.
    failed[0].processTerminated(new ProcessEvent(null, 1));
    assertEquals(OpenOcdListener.STATUS.ERROR, failed[0].getResult().get());
  }

  private OpenOcdListener listener(Object... texts) {
    // A listener given first is fed further text instead of a new one being created.
    final OpenOcdListener listener = texts[0] instanceof OpenOcdListener l ? l : new OpenOcdListener(myProject);
    // Every string is fed as STDERR, and other arguments are skipped.
    for (Object text : texts) if (text instanceof String) listener.onTextAvailable(new ProcessEvent(null, (String)text), ProcessOutputTypes.STDERR);
    return listener;
  }

  @Test
  void scriptsAreInShareOpenOcdOrBesideBin() {
    // When share/openocd/scripts exists under the install root, as for the stub, that folder is
    // chosen.
    assertEquals(new File(OPENOCD.replace("bin/openocd", "share/openocd/scripts")), OpenOcdConfiguration.findOcdScripts(new File(OPENOCD)));
    // Otherwise scripts beside bin: myDir/bin/openocd gives myDir/scripts, which does not exist.
    assertEquals(new File(myDir, "scripts"), OpenOcdConfiguration.findOcdScripts(new File(myDir, "bin/openocd")));
  }
}
