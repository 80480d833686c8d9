// Stand-in for the IDE.
package com.intellij.execution.runners;

public interface RunConfigurationWithSuppressedDefaultRunAction {}
