// Stand-in for the IDE.
package com.jetbrains.cidr.lang.workspace.headerRoots;

public record HeadersSearchPath(String path, boolean recursive, Kind kind) {
  public enum Kind {USER, SYSTEM}
  public String getPath() { return path; }
  @Override
  public String toString() { return kind + " " + path; }
}
