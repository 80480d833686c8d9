/*
 * Tests the SVD peripherals view. It loads a device file into the Peripherals tab of a debug
 * session and checks the register values read at each pause. It also checks the register list of a
 * derived peripheral, how a register is decoded from memory, and how register addresses merge into
 * read ranges. The first test runs a real session on the stub openocd, with demo.svd as both the
 * executable and the chosen file. The rest call SvdPanel.readFile, SvdRegister and
 * SvdAddressCoalescer directly.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.svd;

import com.intellij.execution.configurations.*;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.*;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.memory.*;

import java.io.File;
import java.io.StringReader;
import java.util.*;

import javax.swing.*;
import javax.swing.tree.*;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.jetbrains.cidr.cpp.execution.debugger.embedded.svd.SvdRegister.Access.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SvdPanelTest {
  static final File SVD = new File("src/test/resources/svd/demo.svd");

  @Test
  void loadedFileShowsValuesReadAtEachPause(@TempDir File dir) throws Exception {
    final Project project = ProjectUtil.openOrImport(dir.getPath(), null, false);
    // This id is the custom GDB server configuration type.
    final RunConfiguration config = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals("com.jetbrains.cidr.embedded.customgdbserver.type")).findFirst().orElseThrow()
      .getConfigurationFactories()[0].createTemplateConfiguration(project);
    // Download NONE, so the .svd given as executable is never flashed.
    config.readExternal(new SAXBuilder().build(new StringReader("<configuration executable='" + SVD.getAbsolutePath() +
      "'><custom-gdb-server server='" + new File("stubs/openocd/bin/openocd").getAbsolutePath() +
      "' server-args='-c &quot;gdb_port 53371&quot;' remote='tcp:localhost:53371' download-type='NONE'/></configuration>")).getRootElement());
    final ExecutionEnvironment env = new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), project, config);
    env.getExecutor().execute(env);
    final XDebugSession session = XDebuggerManager.getInstance(project).getCurrentSession();
    final CidrDebugProcess process = (CidrDebugProcess)session.getDebugProcess();
    try {
      final SvdPanel panel = (SvdPanel)Arrays.stream(session.getUI().getContents())
        .filter(c -> c.getDisplayName().equals("Peripherals")).findFirst().orElseThrow().getComponent();
      // Answers the file chooser opened by the click below; finally clears it so later tests get a
      // normal chooser.
      System.setProperty("ide.file.chooser.answer", SVD.getPath());
      // Clicks the first button of the panel's toolbar on the event thread and waits for it.
      ApplicationManager.getApplication().invokeAndWait(() -> ((AbstractButton)((JComponent)panel.getComponent(0)).getComponent(0)).doClick());
      // A step gives the session a pause at which values are read again.
      process.postCommand((CidrDebugProcess.DebuggerCommand)driver -> driver.stepInto(false, false)).get();
      // Waiting on a no-op after the step, and then on an empty event-thread task, lets the reads
      // and the tree update finish before the checks.
      process.postCommand((CidrDebugProcess.DebuggerCommand)driver -> {}).get();
      ApplicationManager.getApplication().invokeAndWait(() -> {});
      final JTree tree = (JTree)((JScrollPane)panel.getComponent(1)).getViewport().getView();
      // The second child of the first top-level node is the derived peripheral TIM1.
      final DefaultMutableTreeNode derived = (DefaultMutableTreeNode)((TreeNode)tree.getModel().getRoot()).getChildAt(0).getChildAt(1);
      // DR is write-only, so it shows no value and ends the read range. CR (4 bytes) and SR (2
      // bytes) form one read of 6 bytes at 0x40000400, and CFG is read separately.
      assertEquals("[TIM1, CR @ 0x40000400 = 0x00000000, SR @ 0x40000404 = 0x0000, DR @ 0x40000408, CFG @ 0x4000040c = 0x0000]",
                   Collections.list(derived.preorderEnumeration()).toString());
      // read after the load and at the step's pause
      assertEquals(2, Collections.frequency(process.getDriver().getCommands(), "-data-read-memory-bytes 0x40000400 6"));
    }
    finally {
      System.clearProperty("ide.file.chooser.answer");
      session.stop();
      ProjectUtil.closeAndDispose(project);
    }
  }

  @Test
  void derivedPeripheralHasTheBaseRegistersWithTheDeviceDefaults() throws Exception {
    final List<String> registers = new ArrayList<>();
    // The second peripheral in the file is the derived one; its registers are listed as bit size
    // and access.
    SvdPanel.readFile(SVD).getChildren().get(1).getChildren()
      .forEach(node -> registers.add(((SvdRegister)node).getBitSize() + " " + ((SvdRegister)node).getAccess()));
    // The derived peripheral gets the base's registers, with the device defaults where a register
    // sets none.
    assertEquals("[32 READ_WRITE, 16 READ_ONLY, 8 WRITE_ONLY, 16 READ_WRITE_ONCE]", registers.toString());
  }

  @Test
  void processValueReadsItsSizeLittleEndianOrShowsTheError() {
    final SvdRegister register = register(0x101, 16, READ_ONLY);
    // The hunk starts at 0x100, so the 16-bit register at 0x101 takes bytes 0x22 and 0x33;
    // little-endian that is 0x3322.
    register.processValue(new MemoryHunks(List.of(new MemoryHunk(Address.fromUnsignedLong(0x100), new byte[]{0x11, 0x22, 0x33, 0x44}))), null);
    assertEquals("R @ 0x00000101 = 0x3322", register.toString());
    // With no hunks and an error, the value is replaced by the error's message in brackets.
    register.processValue(null, new IllegalStateException("No access"));
    assertEquals("R @ 0x00000101 [No access]", register.toString());
  }

  @Test
  void coalescerJoinsTouchingRegistersAndSkipsWriteOnlyOnes() {
    // Unsorted input. 0x0..0x3, 0x4..0x7 and an overlapping 0x6..0x7 join into 0x0..0x7. The
    // write-only 0x8 and write-once 0xC are left out, so 0x10 stands alone as 0x10..0x13.
    final SvdAddressCoalescer coalescer = SvdAddressCoalescer.create(List.of(
      register(0x10, 32, READ_ONLY), register(0x0, 32, READ_WRITE), register(0x4, 32, READ_ONLY),
      register(0x6, 16, READ_WRITE_ONCE), register(0x8, 32, WRITE_ONLY), register(0xC, 8, WRITE_ONCE)));
    assertEquals("[<0x00000000..0x00000007,[R @ 0x00000000, R @ 0x00000004, R @ 0x00000006]>, <0x00000010..0x00000013,[R @ 0x00000010]>]",
                 coalescer.myRanges.toString());
  }

  private static SvdRegister register(long address, int bitSize, SvdRegister.Access access) {
    return new SvdRegister("R", "R", "", Address.fromUnsignedLong(address), bitSize, access);
  }
}
