// Stand-in for the IDE: a run configuration, stored as an XML element.
package com.intellij.execution.configurations;

import com.intellij.execution.*;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.*;
import org.jdom.Element;

/**
 * An abstract class here that stores the project and name and ignores the factory, whereas in the
 * IDE RunConfiguration is an interface.
 */
public abstract class RunConfiguration {
  private final Project myProject;
  private String myName;
  protected RunConfiguration(Project project, ConfigurationFactory factory, String name) { myProject = project; myName = name; }
  public Project getProject() { return myProject; }
  public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  public abstract SettingsEditor<? extends RunConfiguration> getConfigurationEditor();
  public abstract CommandLineState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException;
  public abstract void checkConfiguration() throws RuntimeConfigurationException;
  public abstract void readExternal(Element element) throws InvalidDataException;
  public abstract void writeExternal(Element element) throws WriteExternalException;
}
