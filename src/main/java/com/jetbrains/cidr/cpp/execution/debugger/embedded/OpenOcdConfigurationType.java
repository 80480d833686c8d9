/*
 * Registers the OpenOCD run configuration type with one factory that builds OpenOcdConfiguration
 * templates, allows only one running instance of each configuration, and keeps the configuration
 * editable while indexing is in progress.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationSingletonPolicy;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;

import icons.CLionEmbeddedIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenOcdConfigurationType extends ConfigurationTypeBase implements DumbAware {
  @NotNull
  private final ConfigurationFactory factory = new ConfigurationFactory(this) {
    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull final Project project) {
      // Referring to the enclosing field works because templates are created only after
      // construction has assigned it.
      return new OpenOcdConfiguration(project, OpenOcdConfigurationType.this.factory, "");
    }

    @Override
    @NotNull
    public RunConfigurationSingletonPolicy getSingletonPolicy() {
      // Starting the configuration again while it runs is not allowed to launch a second instance.
      return RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY;
    }

    @Override
    public @NotNull String getId() {
      // The factory id is fixed instead of derived from a display name, so localized names do not
      // change it.
      return FACTORY_ID;
    }

    @Override
    public boolean isEditableInDumbMode() {
      return true;
    }
  };

  private final static String FACTORY_ID = "com.jetbrains.cidr.embedded.openocd.conf.factory";
  public static final String TYPE_ID = "com.jetbrains.cidr.embedded.openocd.conf.type";

  public OpenOcdConfigurationType() {
    super(TYPE_ID,
        EmbeddedBundle.message("openocd.download.run.title"),
        EmbeddedBundle.message("openocd.download.run.description"),
        NotNullLazyValue.createConstantValue(CLionEmbeddedIcons.OcdRunConfiguration));
    // Without this call the type would have no factory and offer no way to create configurations.
    addFactory(factory);
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "rundebugconfigs.openocd";
  }
}
