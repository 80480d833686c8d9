// Stand-in for the IDE.
package com.intellij.openapi.diagnostic;

public record Attachment(String path, String content) {
  @Override
  public String toString() { return path + ":\n" + content; }
}
