// Stand-in for the IDE: a command line that starts a real process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import java.io.File;
import java.io.IOException;
import java.util.*;

public class GeneralCommandLine {
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}
  private String myExePath;
  private File myWorkDirectory;
  private final ParametersList myParameters = new ParametersList();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;

  public GeneralCommandLine() {
  }

  public GeneralCommandLine(String... command) { this(Arrays.asList(command)); }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public GeneralCommandLine withExePath(String exePath) {
    myExePath = exePath;
    return this;
  }

  public String getExePath() { return myExePath; }
  public GeneralCommandLine withWorkDirectory(String path) { return withWorkDirectory(path == null ? null : new File(path)); }

  public GeneralCommandLine withWorkDirectory(File workDirectory) {
    myWorkDirectory = workDirectory;
    return this;
  }

  public File getWorkDirectory() { return myWorkDirectory; }
  public GeneralCommandLine withParameters(String... parameters) { return withParameters(Arrays.asList(parameters)); }

  public GeneralCommandLine withParameters(List<String> parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  public void addParameter(String parameter) { myParameters.add(parameter); }
  public ParametersList getParametersList() { return myParameters; }

  public GeneralCommandLine withEnvironment(String key, String value) {
    myEnvironment.put(key, value);
    return this;
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  /** The environment the process gets: the parent's unless NONE, with this command line's own on top. */
  public Map<String, String> getEffectiveEnvironment() {
    final Map<String, String> result = new LinkedHashMap<>();
    // CONSOLE and SYSTEM both copy System.getenv here, whereas the IDE's CONSOLE environment can
    // also include variables loaded from the user's shell.
    if (myParentEnvironmentType != ParentEnvironmentType.NONE) result.putAll(System.getenv());
    result.putAll(myEnvironment);
    return result;
  }

  public String getCommandLineString() {
    final List<String> all = new ArrayList<>();
    all.add(myExePath);
    all.addAll(myParameters.getParameters());
    return String.join(" ", all);
  }

  public Process createProcess() throws ExecutionException {
    final List<String> command = new ArrayList<>();
    command.add(myExePath);
    command.addAll(myParameters.getParameters());
    final ProcessBuilder builder = new ProcessBuilder(command).directory(myWorkDirectory);
    builder.environment().clear();
    builder.environment().putAll(getEffectiveEnvironment());
    try {
      // No checks run first, so a null exe path makes start throw an unwrapped
      // NullPointerException; the IDE's class rejects an empty exe path with an
      // ExecutionException.
      return builder.start();
    }
    catch (IOException e) { throw new ExecutionException(e.getMessage(), e); }
  }

  @Override
  public String toString() { return getCommandLineString(); }
}
