// Stand-in for the IDE.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil extends FileUtilRt {
  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    final File file = File.createTempFile(prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static void writeToFile(File file, String text) throws IOException {
    final File parent = file.getParentFile();
    if (parent != null) parent.mkdirs();
    Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
  }

}
