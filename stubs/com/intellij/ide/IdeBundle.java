// Stand-in for the IDE.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class IdeBundle {
  public static String message(String key, Object ... params) {
    return MessageFormat.format(ResourceBundle.getBundle("messages.IdeBundle").getString(key), params);
  }
}
