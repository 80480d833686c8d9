/*
 * Registers the run configuration type for debugging through a user-supplied GDB server, taking
 * its title, description and icon from the embedded bundle. Its only factory creates
 * CustomGdbServerRunConfiguration templates with an empty name under a fixed factory id. It also
 * lets them be edited in dumb mode, that is, while the IDE is indexing.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.custom;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.compound.migration.CidrMigrationCompoundConfigurationType;

import icons.CLionEmbeddedIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomGdbServerConfigurationType extends CidrMigrationCompoundConfigurationType {
  /**
   * The type and factory ids identify stored configurations of this kind, so changing either
   * breaks the match with saved ones.
   */
  public static final String TYPE_ID = "com.jetbrains.cidr.embedded.customgdbserver.type";
  private static final String FACTORY_ID = "com.jetbrains.cidr.embedded.customgdbserver.factory";

  public CustomGdbServerConfigurationType() {
    super(TYPE_ID, EmbeddedBundle.message("embedded.gdb.server.title"),
          EmbeddedBundle.message("embedded.gdb.server.description"),
          NotNullLazyValue.createConstantValue(CLionEmbeddedIcons.CustomGdbRunConfiguration));
    addFactory(new ConfigurationFactory(this) {
      @NotNull
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new CustomGdbServerRunConfiguration(project, this, "");
      }

      public boolean isEditableInDumbMode() {
        return true;
      }

      @NotNull
      public String getId() {
        return FACTORY_ID;
      }
    });
  }

  @Nullable
  public String getHelpTopic() {
    // Help topic id opened from the configuration dialog.
    return "rundebugconfigs.embedgdbserver";
  }
}
