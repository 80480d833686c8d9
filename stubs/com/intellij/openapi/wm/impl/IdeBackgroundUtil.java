// Stand-in for the IDE.
package com.intellij.openapi.wm.impl;

import java.awt.Color;

public class IdeBackgroundUtil {
  /**
   * Always white here, whatever the theme, unlike the IDE.
   */
  public static Color getIdeBackgroundColor() { return Color.WHITE; }
}
