// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.execution.compound.migration;

public abstract class CidrMigrationCompoundConfigurationType extends com.intellij.execution.configurations.ConfigurationTypeBase {
  protected CidrMigrationCompoundConfigurationType(String id, String displayName, String description, Object icon) { super(id, displayName, description, icon); }
}
