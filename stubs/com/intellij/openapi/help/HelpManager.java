// Stand-in for the IDE.
package com.intellij.openapi.help;

public class HelpManager {
  private static final HelpManager ourInstance = new HelpManager();
  public static HelpManager getInstance() { return ourInstance; }
  /**
   * Only prints, where the IDE opens the help topic.
   */
  public void invokeHelp(String id) { System.out.println("[help] " + id); }
}
