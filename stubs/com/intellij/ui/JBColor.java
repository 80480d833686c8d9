// Stand-in for the IDE.
package com.intellij.ui;

import java.awt.Color;

public class JBColor {
  /**
   * Always the default here; the IDE first looks the name up in the current theme.
   */
  public static Color namedColor(String name, Color defaultColor) { return defaultColor; }
}
