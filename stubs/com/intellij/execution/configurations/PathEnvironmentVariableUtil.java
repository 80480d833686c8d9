// Stand-in for the IDE.
package com.intellij.execution.configurations;

import java.io.File;

public class PathEnvironmentVariableUtil {
  public static File findInPath(String fileBaseName) {
    final String path = System.getenv("PATH");
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      final File file = new File(dir, fileBaseName);
      if (file.isFile() && file.canExecute()) return file;
    }
    return null;
  }

  public static String findExecutableInWindowsPath(String exePath, String defaultPath) {
    for (String extension : new String[]{".exe", ".bat", ".cmd", ""}) {
      final File file = findInPath(exePath + extension);
      if (file != null) return file.getAbsolutePath();
    }
    return defaultPath;
  }
}
