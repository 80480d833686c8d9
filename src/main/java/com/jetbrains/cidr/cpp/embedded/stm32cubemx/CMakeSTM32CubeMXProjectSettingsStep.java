/*
 * Wizard settings step that blocks project creation while STM32CubeMX cannot be found. It shows an
 * error label and a link to the embedded settings, and it validates again each time the step is
 * selected and after the settings dialog closes.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBPanel;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.EmbeddedSettingsConfigurable;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CMakeSTM32CubeMXProjectSettingsStep<T> extends ProjectSettingsStepBase<T> {

  /**
   * Created in createAdvancedSettings; checkValid dereferences it, so it must not be called before
   * that panel exists.
   */
  private JBPanel<?> myPanel;

  public CMakeSTM32CubeMXProjectSettingsStep(DirectoryProjectGenerator<T> projectGenerator,
                                             AbstractNewProjectStep.AbstractCallback<T> callback) {
    super(projectGenerator, callback);
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }

  @Override
  protected JPanel createAdvancedSettings() {
    myPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT));
    myPanel.add(new JLabel(EmbeddedBundle.message("stm32cubemx.is.not.found"), AllIcons.General.Error, SwingConstants.LEADING));
    myPanel.add(new ActionLink(EmbeddedBundle.message("embedded.settings.fix") , e -> {
      ShowSettingsUtil.getInstance().showSettingsDialog(null, EmbeddedSettingsConfigurable.class);
      // Validates again once the settings dialog closes, since the user may have set the
      // STM32CubeMX location in it.
      checkValid();
    }));
    return myPanel;
  }

  @Override
  public void onPanelSelected() {
    super.onPanelSelected();
    // The tool location can change between visits, so the check runs on every selection.
    checkValid();
  }

  @Override
  public boolean checkValid() {
    final ValidationResult validation = CMakeSTM32CubeMXProjectGenerator.validateStm32CubeMx();
    if (validation.isOk()) {
      // When STM32CubeMX is found, the warning is hidden and the base class's checks decide the
      // result.
      myPanel.setVisible(false);
      setErrorText(null);
      return super.checkValid();
    }
    myPanel.setVisible(true);
    setErrorText(validation.getErrorMessage());
    // Returning false keeps the wizard from going on while the tool is missing.
    return false;
  }
}
