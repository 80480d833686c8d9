// Stand-in for the IDE.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.system.HostMachine;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class TempFilesPool {
  private final List<Path> myFiles = new ArrayList<>();

  public synchronized Path writeToTempFile(HostMachine hostMachine, String content, Path directory,
                                                    String prefix, String suffix) throws IOException {
    final Path file = Files.createTempFile(directory, prefix, suffix);
    Files.writeString(file, content, StandardCharsets.UTF_8);
    myFiles.add(file);
    return file;
  }

  public synchronized void clean() {
    for (Path file : myFiles) {
      try {
        Files.deleteIfExists(file);
      }
      catch (IOException ignored) {
      }
    }
    myFiles.clear();
  }
}
