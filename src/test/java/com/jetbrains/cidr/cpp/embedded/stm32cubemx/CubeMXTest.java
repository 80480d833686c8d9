/*
 * Exercises the STM32CubeMX support end to end with the CubeMX executable under
 * target/stm32cubemx. It covers the new-project wizard and its validation, opening an .ioc as a
 * project in its editor, and the status derived from the toolchain and file times. It also covers
 * the action that runs CubeMX and the conversion to CMakeLists.txt. The location setting points at
 * that executable before each test and is put back afterwards, and some tests change it to provoke
 * errors. flush lets queued event-thread work finish before each check.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.util.projectWizard.*;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.*;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.*;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.projectImport.ProjectOpenProcessor;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.EmbeddedSettingsState;

import java.awt.*;
import java.io.*;
import java.nio.file.*;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

@SuppressWarnings({"unchecked", "rawtypes"})
class CubeMXTest {
  private static final DirectoryProjectGenerator GENERATOR = DirectoryProjectGenerator.EP_NAME.getExtensionList().get(0);
  private static final String CUBE = new File("target/stm32cubemx/STM32CubeMX").getAbsolutePath();
  private final EmbeddedSettingsState mySettings = ApplicationManager.getApplication().getComponent(EmbeddedSettingsState.class);
  // Read when JUnit creates the instance for a test, before setCubeLocation changes it, and
  // written back by restoreCubeLocation.
  private final String myOldLocation = mySettings.stm32CubeMXLocation;
  @TempDir
  Path myDir;

  @BeforeEach
  void setCubeLocation() { mySettings.stm32CubeMXLocation = CUBE; }

  @AfterEach
  void restoreCubeLocation() { mySettings.stm32CubeMXLocation = myOldLocation; }

  @Test
  void wizardCreatesTheIocAndOpensIt() throws Exception {
    final AbstractNewProjectStep.AbstractCallback callback = new AbstractNewProjectStep.AbstractCallback();
    final ProjectSettingsStepBase step = (ProjectSettingsStepBase)((CustomStepProjectGenerator)GENERATOR).createStep(GENERATOR, callback);
    step.setProjectLocation(myDir.resolve("blinky").toString());
    step.createPanel();
    // The tool is unfindable only while the panel is selected, which yields the error text; the
    // location is restored before the project is created.
    mySettings.stm32CubeMXLocation = "none";
    step.onPanelSelected();
    assertEquals("STM32CubeMX is not found", step.getErrorText());
    mySettings.stm32CubeMXLocation = CUBE;
    step.actionPerformed(null);
    flush();
    final Project project = callback.getProject();
    final VirtualFile ioc = project.getModule().getContentRoot().findChild("blinky.ioc");
    // The new .ioc is named after the project directory and holds the wizard's default MCU, the
    // project name and the SW4STM32 toolchain.
    assertTrue(Files.readString(ioc.toNioPath()).contains("Mcu.Name=STM32F030F4Px\nProjectManager.ProjectName=blinky\nProjectManager.TargetToolchain=SW4STM32"));
    assertInstanceOf(CubeMXFileEditor.class, FileEditorManager.getInstance(project).getEditors(ioc).get(0));
    // The same status as an SW4STM32 .ioc without a .cproject in statusByToolchainAndCprojectTime.
    assertEquals(CubeMXManager.CubeStatus.REQUIRES_GENERATION, CubeMXManager.getInstance(project).getStatus());
    ProjectUtil.closeAndDispose(project);
  }

  @Test
  void wizardChecksTheToolBeforeTheLocation() {
    final String spaced = myDir.resolve("my proj").toString(), asciiOnly = EmbeddedBundle.message("validation.intl.characters");
    mySettings.stm32CubeMXLocation = myDir.resolve("none").toString();
    // A missing tool is reported even for a path with a space; only once the tool is found do a
    // space and a non-ASCII letter give the ASCII-only message.
    assertEquals("STM32CubeMX is not found", GENERATOR.validate(spaced).getErrorMessage());
    mySettings.stm32CubeMXLocation = CUBE;
    assertEquals(asciiOnly, GENERATOR.validate(spaced).getErrorMessage());
    assertEquals(asciiOnly, GENERATOR.validate(myDir.resolve("projekt\u00e9").toString()).getErrorMessage());
    assertTrue(GENERATOR.validate(myDir.resolve("blinky").toString()).isOk());
  }

  @Test
  void iocOpensAsProjectInItsEditor() throws Exception {
    final VirtualFile ioc = ioc("Mcu.Name=STM32F407VGTx\nProjectManager.TargetToolchain=Makefile\n");
    final ProjectOpenProcessor processor = ProjectOpenProcessor.EXTENSION_POINT_NAME.getExtensionList().get(0);
    // A .c file is refused here, and the editor provider refuses it below too.
    assertFalse(processor.canOpenProject(file("main.c", "")));
    final Project project = processor.doOpenProject(ioc, null, false);
    flush();
    assertEquals(myDir.toString(), project.getBasePath());
    final FileEditor editor = FileEditorManager.getInstance(project).getEditors(ioc).get(0);
    // With the Makefile toolchain the editor shows the MCU and the wrong-IDE message.
    assertEquals(List.of("MCU: STM32F407VGTx", EmbeddedBundle.message("cube.mx.wrong.ide")), labels(editor.getComponent()));
    final AbstractButton link = (AbstractButton)editor.getPreferredFocusedComponent();
    assertTrue(link.isEnabled());
    // Reporting the utility as running disables the link and changes its text.
    CubeMXManager.getInstance(project).cubeUtilityStatus(true);
    assertEquals("STM32CubeMX is running", link.getText());
    assertFalse(link.isEnabled());
    final FileEditorProvider provider = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList().get(0);
    assertTrue(FileTypeRegistry.getInstance().isFileOfType(ioc, CubeMXFileType.INSTANCE));
    assertFalse(provider.accept(project, file("main.c", "")));
    ProjectUtil.closeAndDispose(project);
  }

  @Test
  void statusByToolchainAndCprojectTime() throws Exception {
    final VirtualFile ioc = ioc("");
    final Project project = open();
    final long time = System.currentTimeMillis() - 100_000;
    // Each case is a toolchain and its expected status; in the last, the toolchain part is empty
    // and the .ioc is written empty, giving BROKEN.
    final String[] cases = {"SW4STM32 REQUIRES_GENERATION", "STM32CubeIDE REQUIRES_GENERATION", "EWARM OK", "Makefile WRONG_TARGET", " BROKEN"};
    for (int i = 0; i < cases.length; i++) {
      final String[] pair = cases[i].split(" ");
      ioc(i == 4 ? "" : "Mcu.Name=STM32F030F4Px\nProjectManager.TargetToolchain=" + pair[0]);
      // Each rewrite is given a time one second later than the one before.
      assertStatus(project, pair[1], ioc, time + i * 1000);
    }
    ioc("Mcu.Name=STM32F030F4Px\nProjectManager.TargetToolchain=SW4STM32\n");
    final File cProject = file(".cproject", "").toNioPath().toFile();
    cProject.setLastModified(time - 9000); // 9 s older: within the tolerance
    assertStatus(project, "OK", ioc, time);
    // Eleven seconds older is beyond the tolerance, so the limit lies between 9 and 11 seconds.
    cProject.setLastModified(time - 11000);
    assertStatus(project, "OUTDATED", ioc, time);
    ProjectUtil.closeAndDispose(project);
  }

  @Test
  void runActionGeneratesTheCode() throws Exception {
    final VirtualFile ioc = ioc("Mcu.Name=STM32F030F4Px\nProjectManager.TargetToolchain=SW4STM32\n");
    final Project project = open();
    final AnAction action = ActionManager.getInstance().getAction("Embedded.RunStm32CubeMX");
    final AnActionEvent onC = event(project, file("main.c", "")), onIoc = event(project, ioc);
    action.update(onC);
    action.update(onIoc);
    assertFalse(onC.getPresentation().isVisible());
    assertTrue(onIoc.getPresentation().isVisible() && onIoc.getPresentation().isEnabled());
    // The loop that follows polls every 50 ms until CubeMX finishes, and the refresh lets the VFS
    // see the generated files.
    action.actionPerformed(onIoc);
    while (CubeMXManager.getInstance(project).isUtilityRunning()) Thread.sleep(50);
    VirtualFileManager.getInstance().syncRefresh();
    flush();
    assertEquals(CubeMXManager.CubeStatus.OK, CubeMXManager.getInstance(project).getStatus());
    assertTrue(Files.exists(myDir.resolve("CMakeLists.txt")));
    ProjectUtil.closeAndDispose(project);
  }

  @Test
  void converterUsesTheDebugConfiguration() throws Exception {
    final VirtualFile ioc = ioc("Mcu.Name=STM32F407VGTx\nProjectManager.ProjectName=f4\nProjectManager.TargetToolchain=STM32CubeIDE\n");
    // Runs CubeMX directly on the .ioc and expects exit code 0; the .ioc is then deleted, leaving
    // only the generated files.
    assertEquals(0, new ProcessBuilder(CUBE, ioc.getPath()).start().waitFor());
    Files.delete(ioc.toNioPath());
    final Project project = open();
    final AnAction convert = ActionManager.getInstance().getAction("Embedded.ConvertProject");
    convert.actionPerformed(event(project, null));
    final String cmake = Files.readString(myDir.resolve("CMakeLists.txt"));
    // Expected pieces: the project name, the Cortex-M4 compiler flags, the linker script, the
    // defines including DEBUG, and the include directories.
    for (String expected : List.of("project(f4 ", "-mcpu=cortex-m4 -mfpu=fpv4-sp-d16 -mfloat-abi=hard -mthumb)", "}/STM32F407VGTX_FLASH.ld)",
                                   "(\n    \"DEBUG\"\n    \"USE_HAL_DRIVER\"\n    \"STM32F407xx\")", "(\n    \"Core/Inc\"\n    \"Drivers/STM32F4xx_HAL_Driver/Inc\"\n")) {
      assertTrue(cmake.contains(expected), expected);
    }
    Files.writeString(myDir.resolve(".cproject"), "<cproject><configuration name=\"Release\"/></cproject>");
    // Failures print to standard output with an [error] prefix: a .cproject with only a Release
    // configuration cannot be read, and a missing one is reported as absent.
    assertTrue(stdout(() -> convert.actionPerformed(event(project, null))).startsWith("[error] Update CMake Project: Cannot read "));
    Files.delete(myDir.resolve(".cproject"));
    assertTrue(stdout(() -> convert.actionPerformed(event(project, null))).startsWith("[error] Update CMake Project: There is no .cproject in"));
    // With true as the second argument, updateProject prints nothing here.
    assertEquals("", stdout(() -> ConvertProjectAction.updateProject(project, true)));
    ProjectUtil.closeAndDispose(project);
  }

  // Sets the .ioc's modification time, refreshes the VFS and lets events run before reading the
  // status.
  private void assertStatus(Project project, String status, VirtualFile ioc, long iocTime) {
    ioc.toNioPath().toFile().setLastModified(iocTime);
    VirtualFileManager.getInstance().syncRefresh();
    flush();
    assertEquals(status, CubeMXManager.getInstance(project).getStatus().name());
  }

  // Named after the temporary directory, which is where the tests open the project.
  private VirtualFile ioc(String text) throws IOException { return file(myDir.getFileName() + ".ioc", text); }

  private VirtualFile file(String name, String text) throws IOException {
    // The true argument lets VfsUtil refresh, so a file just written is found.
    return VfsUtil.findFile(Files.writeString(myDir.resolve(name), text), true);
  }

  private Project open() {
    final Project project = ProjectUtil.openOrImport(myDir.toString(), null, false);
    flush();
    return project;
  }

  private static void flush() {
    // Three empty tasks are run and waited for on the event thread, so work queued before them,
    // and work that this work queues, runs first.
    for (int i = 0; i < 3; i++) ApplicationManager.getApplication().invokeAndWait(() -> {});
  }

  private static AnActionEvent event(Project project, VirtualFile file) {
    // The data context answers only the project and file keys, and null for any other.
    return AnActionEvent.createFromDataContext("", null, id -> CommonDataKeys.PROJECT.is(id) ? project : CommonDataKeys.VIRTUAL_FILE.is(id) ? file : null);
  }

  // Collects non-empty label texts depth-first through the component tree.
  private static List<String> labels(Component c) {
    final List<String> texts = new java.util.ArrayList<>();
    if (c instanceof JLabel label && !label.getText().isEmpty()) texts.add(label.getText());
    if (c instanceof Container container) for (Component child : container.getComponents()) texts.addAll(labels(child));
    return texts;
  }

  // Captures what the runnable prints by swapping System.out for a buffer, then putting the old
  // stream back.
  private static String stdout(Runnable runnable) {
    final PrintStream old = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    runnable.run();
    System.setOut(old);
    return out.toString();
  }
}
