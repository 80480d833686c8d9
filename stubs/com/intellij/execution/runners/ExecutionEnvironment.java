// Stand-in for the IDE.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public record ExecutionEnvironment(Executor getExecutor, Project getProject, RunConfiguration getRunProfile) {}
