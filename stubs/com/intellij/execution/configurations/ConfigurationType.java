// Stand-in for the IDE.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

/**
 * Only id, factories and help topic are declared; the IDE's interface also requires a display
 * name, description and icon.
 */
public interface ConfigurationType {
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");
  String getId();
  ConfigurationFactory[] getConfigurationFactories();
  default String getHelpTopic() { return null; }
}
