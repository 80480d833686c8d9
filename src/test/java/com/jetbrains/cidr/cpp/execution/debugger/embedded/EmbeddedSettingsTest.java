/*
 * Checks the settings page registered among application configurables against the application-wide
 * EmbeddedSettingsState. Reset copies the stored locations into the panel, edits in the panel mark
 * the page modified, and apply writes them back. A change made to the state alone also marks the
 * page modified until the next reset. Because the test changes shared application state, it saves
 * both locations first and restores them in finally, even when an assertion fails.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedSettingsPanel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmbeddedSettingsTest {
  @Test
  void settingsPageAppliesFieldsToTheStoredStateAndResetsThemBack() throws Exception {
    final Configurable page = Configurable.APPLICATION_CONFIGURABLE.getExtensionList().stream()
      .filter(EmbeddedSettingsConfigurable.class::isInstance).findFirst().orElseThrow();
    final EmbeddedSettingsState state = ApplicationManager.getApplication().getComponent(EmbeddedSettingsState.class);
    final String openOcd = state.openOcdLocation;
    final String cubeMX = state.stm32CubeMXLocation;
    try {
      final EmbeddedSettingsPanel panel = (EmbeddedSettingsPanel)page.createComponent();
      // Loads the current state into the freshly built panel, so the page starts unmodified before
      // any edit.
      page.reset();
      assertFalse(page.isModified());

      // The spaces around the path show that apply stores it trimmed.
      panel.getOpenOcdLocation().setText(" /opt/ocd/bin/openocd ");
      panel.getStm32CubeMXLocation().setText("/opt/cube/STM32CubeMX");
      assertTrue(page.isModified());
      page.apply();
      assertEquals("/opt/ocd/bin/openocd", state.openOcdLocation);
      assertEquals("/opt/cube/STM32CubeMX", state.stm32CubeMXLocation);
      assertFalse(page.isModified());

      state.stm32CubeMXLocation = "/elsewhere/STM32CubeMX";
      assertTrue(page.isModified());
      page.reset();
      assertEquals("/elsewhere/STM32CubeMX", panel.getStm32CubeMXLocation().getText());
      assertFalse(page.isModified());
      page.disposeUIResources();
    }
    finally {
      state.openOcdLocation = openOcd;
      state.stm32CubeMXLocation = cubeMX;
    }
  }
}
