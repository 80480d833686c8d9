// Stand-in for the IDE.
package com.intellij.execution.configurations;

/**
 * Only two of the IDE's four policies; SINGLE_INSTANCE and MULTIPLE_INSTANCE_ONLY are missing.
 */
public enum RunConfigurationSingletonPolicy {SINGLE_INSTANCE_ONLY, MULTIPLE_INSTANCE}
