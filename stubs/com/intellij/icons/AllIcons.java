// Stand-in for the IDE.
package com.intellij.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AllIcons {
  /**
   * Each icon here is blank, unlike the IDE's images.
   */
  private static Icon blank() { return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)); }

  public static final class Actions {
    public static final Icon MenuOpen = blank();
  }

  public static final class General {
    public static final Icon Error = blank();
    public static final Icon BalloonError = blank();
    public static final Icon BalloonWarning = blank();
    public static final Icon ContextHelp = blank();
  }
}
