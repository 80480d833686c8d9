// Stand-in for the IDE.
package com.intellij.execution;

public interface CommonProgramRunConfigurationParameters {
  String getProgramParameters();
  void setProgramParameters(String value);
  String getWorkingDirectory();
  void setWorkingDirectory(String value);
  /**
   * The environment is one String in this stub; the IDE's interface uses a Map.
   */
  String getEnvs();
  void setEnvs(String envs);
}
