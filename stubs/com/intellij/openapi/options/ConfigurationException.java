// Stand-in for the IDE.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  private final String myTitle;
  public ConfigurationException(String message) { this(message, null); }

  public ConfigurationException(String message, String title) {
    super(message);
    myTitle = title;
  }

  public String getTitle() { return myTitle; }
}
