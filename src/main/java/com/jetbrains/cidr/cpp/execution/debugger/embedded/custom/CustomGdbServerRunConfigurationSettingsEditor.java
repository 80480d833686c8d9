/*
 * Settings editor for a custom GDB server run configuration. It reuses the compound run
 * configuration editor built from the given project and helper, and only swaps in
 * CustomGdbParametersPanel as the panel for program parameters.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.custom;

import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfigurationSettingsEditor;

import org.jetbrains.annotations.NotNull;

public class CustomGdbServerRunConfigurationSettingsEditor extends CidrCompoundRunConfigurationSettingsEditor {
    public CustomGdbServerRunConfigurationSettingsEditor(@NotNull Project project,
        @NotNull CidrCompoundConfigurationHelper configHelper) {
        super(project, configHelper);
    }

    @Override
    @NotNull
    protected CommonProgramParametersPanel createProgramParametersPanel() {
        return new CustomGdbParametersPanel();
    }
}
