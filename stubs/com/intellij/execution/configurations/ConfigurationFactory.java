// Stand-in for the IDE.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  /**
   * The type is dropped in this stub; the IDE's factory keeps it for getType.
   */
  protected ConfigurationFactory(ConfigurationType type) {}
  public abstract RunConfiguration createTemplateConfiguration(Project project);
  public abstract String getId();
  public RunConfigurationSingletonPolicy getSingletonPolicy() { return RunConfigurationSingletonPolicy.MULTIPLE_INSTANCE; }
  public boolean isEditableInDumbMode() { return false; }
}
