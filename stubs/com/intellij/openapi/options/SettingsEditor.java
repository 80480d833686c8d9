// Stand-in for the IDE.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> {
  private JComponent myComponent;
  protected abstract void resetEditorFrom(Settings settings);
  protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;
  protected abstract JComponent createEditor();
  public final JComponent getComponent() { return myComponent == null ? myComponent = createEditor() : myComponent; }
  public final void resetFrom(Settings settings) { getComponent(); resetEditorFrom(settings); }
  public final void applyTo(Settings settings) throws ConfigurationException { getComponent(); applyEditorTo(settings); }
}
