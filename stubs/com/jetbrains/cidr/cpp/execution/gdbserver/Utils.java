// Stand-in for the IDE: helpers of the GDB server configurations.
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import java.io.File;
import java.util.*;
import org.jdom.Element;

public class Utils {
  private static final Map<String, Long> ourUploaded = new HashMap<>();

  /** The default also when the element is null or the value bad. */
  public static int readIntAttr(Element element, String name, int defaultValue) {
    try {
      return Integer.parseInt(element.getAttributeValue(name));
    }
    catch (RuntimeException e) { return defaultValue; }
  }

  public static <E extends Enum<E>> E readEnumAttr(Element element, String name, E defaultValue) {
    try {
      return Enum.valueOf(defaultValue.getDeclaringClass(), element.getAttributeValue(name));
    }
    catch (RuntimeException e) { return defaultValue; }
  }

  public static void checkPort(int port) throws RuntimeConfigurationException {
    if (port < 1 || port > 65535) throw new RuntimeConfigurationException("Port " + port + " is not in 1..65535");
  }

  /** Whether the file is unchanged since last asked; remembers it, as the caller downloads it when not. */
  public static synchronized boolean isLatestUploaded(File file) {
    return Objects.equals(ourUploaded.put(file.getAbsolutePath(), file.lastModified()), file.lastModified());
  }
}
