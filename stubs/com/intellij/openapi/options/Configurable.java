// Stand-in for the IDE.
package com.intellij.openapi.options;

import com.intellij.openapi.extensions.ExtensionPointName;
import javax.swing.JComponent;

public interface Configurable {
  ExtensionPointName<Configurable> APPLICATION_CONFIGURABLE = ExtensionPointName.create("com.intellij.applicationConfigurable");
  String getDisplayName();
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }

  default String getHelpTopic() { return null; }
}
