// Stand-in for the IDE.
package com.intellij.openapi.util;

import java.net.URL;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
  public static Icon getIcon(String path, Class<?> aClass) {
    final URL url = aClass.getResource(path);
    if (url == null) throw new IllegalArgumentException("No icon " + path);
    return new ImageIcon(url);
  }
}
