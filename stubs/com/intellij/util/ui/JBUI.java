// Stand-in for the IDE.
package com.intellij.util.ui;

import java.awt.Font;

public class JBUI {
  public static class Fonts {
    /**
     * The size is used unscaled in this stub, while the IDE scales it to the UI scale.
     */
    public static JBFont label(float size) { return new JBFont(new Font(Font.DIALOG, Font.PLAIN, Math.round(size))); }
  }
}
