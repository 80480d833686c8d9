/*
 * Builds a two-row Swing form in which each row labels a text field whose browse button opens a
 * single-file chooser. The fields are created once and handed out by getters, so callers read and
 * write their text directly.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The Embedded Development settings page: the OpenOCD and STM32CubeMX locations, each with a browse button.
 */
public class EmbeddedSettingsPanel extends JPanel {
  private final TextFieldWithBrowseButton myOpenOcdLocation = new TextFieldWithBrowseButton();
  private final TextFieldWithBrowseButton myStm32CubeMXLocation = new TextFieldWithBrowseButton();

  public EmbeddedSettingsPanel() {
    super(new BorderLayout());
    // Only a title and a chooser for one file are given; the description and project arguments are
    // null.
    myOpenOcdLocation.addBrowseFolderListener(EmbeddedBundle.message("settings.openocd.location.title"), null, null,
                                              FileChooserDescriptorFactory.createSingleFileDescriptor());
    myStm32CubeMXLocation.addBrowseFolderListener(EmbeddedBundle.message("settings.stm32cubemx.location.title"), null, null,
                                                  FileChooserDescriptorFactory.createSingleFileDescriptor());
    final LabeledComponent<?> openOcd = LabeledComponent.create(myOpenOcdLocation, EmbeddedBundle.message("settings.openocd.location"), BorderLayout.WEST);
    final LabeledComponent<?> stm32CubeMX = LabeledComponent.create(myStm32CubeMXLocation, EmbeddedBundle.message("settings.stm32cubemx.location"), BorderLayout.WEST);
    // The longer label is the anchor, so both fields start at the same column.
    openOcd.setAnchor(stm32CubeMX.getLabel());
    // Zero rows lets the grid hold as many single-column rows as are added, with a 5-pixel
    // vertical gap between them.
    final JPanel rows = new JPanel(new GridLayout(0, 1, 0, 5));
    rows.add(openOcd);
    rows.add(stm32CubeMX);
    // NORTH keeps the rows at their preferred height at the top instead of stretching them over
    // the panel.
    add(rows, BorderLayout.NORTH);
  }

  /**
   * Returns the live field, not a copy of its text.
   */
  public @NotNull TextFieldWithBrowseButton getOpenOcdLocation() {
    return myOpenOcdLocation;
  }

  public @NotNull TextFieldWithBrowseButton getStm32CubeMXLocation() {
    return myStm32CubeMXLocation;
  }
}
