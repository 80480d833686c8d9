// Stand-in for the IDE.
package com.intellij.execution.configurations;

import java.util.*;

public abstract class ConfigurationTypeBase implements ConfigurationType {
  private final String myId;
  private final List<ConfigurationFactory> myFactories = new ArrayList<>();
  /**
   * Display name, description and icon are dropped here; the IDE's class keeps them for its
   * getters.
   */
  protected ConfigurationTypeBase(String id, String displayName, String description, Object icon) { myId = id; }
  protected void addFactory(ConfigurationFactory factory) { myFactories.add(factory); }
  public String getId() { return myId; }
  public ConfigurationFactory[] getConfigurationFactories() { return myFactories.toArray(new ConfigurationFactory[0]); }
}
