/*
 * Editor for .ioc files that shows a status panel instead of the file text. The panel shows the
 * configured MCU, a link that opens the file in STM32CubeMX, and a status line. The editor
 * subscribes to CubeMXManager.TOPIC on the project message bus, with the connection tied to the
 * editor's lifetime, and every status event rewrites the labels and the link. It also registers
 * itself as the panel's data provider, so actions started from the panel get the project, the file
 * and the editor. It keeps no edit state: it never reports changes and always reports itself as
 * valid.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.impl.IdeBackgroundUtil;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;

import java.awt.Component;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeMXFileEditor extends UserDataHolderBase implements FileEditor, DumbAware, CubeMXManager.CubeStatusListener, DataProvider {
  /**
   * A 16-point label font shared by all text in the panel.
   */
  public static final JBFont FONT = JBUI.Fonts.label(16);
  @NotNull private final VirtualFile myFile;
  private final JBPanel myPanel;
  private final ActionLink myRunStm32CubeMX;
  private final JBLabel myStatusLabel;
  private final JBLabel mcuLabel;
  private final Project myProject;

  public CubeMXFileEditor(@NotNull final Project project, @NotNull final VirtualFile file) {
    myFile = file;
    // A single-column grid; rows are filled from the top down by advancing the shared constraints
    // before each add.
    GridLayoutManager layout = new GridLayoutManager(7, 1);
    GridConstraints constraints = new GridConstraints();
    // Each component is anchored to the top of its cell.
    constraints.setAnchor(GridConstraints.ANCHOR_NORTH);
    constraints.setRow(0);
    myProject = project;
    // An 80-pixel empty top margin pushes the content down from the tab edge.
    myPanel = new JBPanel(layout).withBorder(BorderFactory.createEmptyBorder(80, 0, 0, 0));
    // Its text is left empty here and set in cubeMxStatusUpdated.
    myRunStm32CubeMX = standardFont(new ActionLink("", e -> RunStm32CubeMXAction.openFile(project, myFile)));
    final ActionLink openHelp = standardFont(new ActionLink("", e -> EmbeddedMessages.openHelp()));
    openHelp.setContextHelpIcon();
    myStatusLabel = standardFont(new JBLabel(""));
    mcuLabel = standardFont(new JBLabel(""));
    // The first spacer grows to take up extra height above the content rows.
    constraints.setVSizePolicy(GridConstraints.SIZEPOLICY_WANT_GROW);
    myPanel.add(new Spacer(), constraints);
    myPanel.setFocusable(true);
    // The content rows keep a fixed height.
    constraints.setVSizePolicy(GridConstraints.SIZEPOLICY_FIXED);
    constraints.setRow(constraints.getRow() + 1);

    // Transparent, so the editor background shows behind the MCU text and its help label.
    final JBPanel mcuPanel = new JBPanel(new FlowLayout()).andTransparent();
    mcuPanel.add(mcuLabel);
    final ContextHelpLabel contextHelpLabel = ContextHelpLabel.createWithLink(null,
                                                          EmbeddedBundle.message("cube.mx.open.external.editor"), EmbeddedBundle
                                                            .message("cube.mx.more.information.link"), EmbeddedMessages::openHelp);
    mcuPanel.add(contextHelpLabel);
    myPanel.add(mcuPanel, constraints);

    constraints.setRow(constraints.getRow() + 1);
    myPanel.add(myRunStm32CubeMX, constraints);


    constraints.setRow(constraints.getRow() + 1);
    myPanel.add(myStatusLabel, constraints);

    constraints.setRow(constraints.getRow() + 1);
    // The spacers below grow as well, so spare height is split around the fixed rows.
    constraints.setVSizePolicy(GridConstraints.SIZEPOLICY_WANT_GROW);
    myPanel.add(new Spacer(), constraints);

    constraints.setRow(constraints.getRow() + 1);
    myPanel.add(new Spacer(), constraints);

    // Uses the theme's editor background, falling back to the IDE background color.
    myPanel.setBackground(JBColor.namedColor("Editor.background", IdeBackgroundUtil.getIdeBackgroundColor()));

    final CubeMXManager cubeMXManager = CubeMXManager.getInstance(project);
    // Asks the manager to recheck before subscribing, so the status read just below is current.
    cubeMXManager.notifyPossibleCubeMXChanges();
    // connect(this) ends the subscription when this editor is disposed.
    project.getMessageBus().connect(this).subscribe(CubeMXManager.TOPIC, this);
    // Fills the labels once now rather than waiting for the first event.
    cubeMxStatusUpdated(CubeMXManager.getInstance(project));
    // The registration is undone in dispose.
    DataManager.registerDataProvider(myPanel, this);
  }

  @Override
  @Nullable
  public Object getData(@NotNull @NonNls String dataId) {
    if (CommonDataKeys.PROJECT.is(dataId)) {
      return myProject;
    }
    if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) {
      return myFile;
    }
    if (PlatformDataKeys.FILE_EDITOR.is(dataId)) {
      return this;
    }
    return null;
  }

  /**
   * Returns the same component it was given, so creation and font setting fit in one expression.
   */
  private static <T extends Component> T standardFont(T c) {
    c.setFont(FONT);
    return c;
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  @Nullable
  public JComponent getPreferredFocusedComponent() {
    // Focus lands on the open-in-STM32CubeMX link.
    return myRunStm32CubeMX;
  }

  @Override
  @NotNull
  public @NlsSafe String getName() {
    return "IOC";
  }

  @Override
  public void setState(@NotNull FileEditorState state) {
    // nothing
  }

  @Override
  public boolean isModified() {
    // Changes are made only in STM32CubeMX, so the IDE never has anything to save.
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  @Nullable
  public BackgroundEditorHighlighter getBackgroundHighlighter() {
    return null;
  }

  @Nullable
  @Override
  public FileEditorLocation getCurrentLocation() {
    return null;
  }

  @Override
  public void selectNotify() {

  }

  @Override
  public void deselectNotify() {

  }

  @Override
  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {

  }

  @Override
  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {

  }

  @Override
  public void dispose() {
    // The message bus connection is released through this disposable, so only the data provider
    // needs removing here.
    DataManager.removeDataProvider(myPanel);
  }

  @Override
  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public void cubeMxStatusUpdated(@NotNull CubeMXManager manager) {
    final CubeMXManager.CubeStatus status = manager.getStatus();
    final String mcu = manager.getTargetMCU();
    // A null target MCU shows the "no MCU configured" text.
    if (mcu != null) {
      mcuLabel.setText(EmbeddedBundle.message("mcu.is.configured", mcu));
    }
    else {
      mcuLabel.setText(EmbeddedBundle.message("no.mcu.configured"));
    }

    switch (status) {
      // OK clears both the icon and the text. BROKEN shows an error icon, and the other listed
      // statuses show a warning icon with their own message.
      case OK:
        myStatusLabel.setIcon(null);
        myStatusLabel.setText("");
        break;
      case BROKEN:
        myStatusLabel.setIcon(AllIcons.General.BalloonError);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.invalid.file.content"));
        break;
      case WRONG_TARGET:
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.wrong.ide"));
        break;
      case REQUIRES_GENERATION:
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.project.sources.not.generated"));
        break;
      case OUTDATED:
        myStatusLabel.setIcon(AllIcons.General.BalloonWarning);
        myStatusLabel.setText(EmbeddedBundle.message("cube.mx.project.sources.outdated"));
        break;
    }
    // While STM32CubeMX is running, the link is disabled and its text changes to show the editor
    // is already open.
    final boolean running = manager.isUtilityRunning();
    myRunStm32CubeMX.setEnabled(!running);
    myRunStm32CubeMX.setText(running
                             ? EmbeddedBundle.message("cube.mx.editor.opened")
                             : EmbeddedBundle.message("cube.mx.editor.open"));
  }
}
