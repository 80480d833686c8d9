// Stand-in for the IDE.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
  public WriteExternalException(String message) { super(message); }
}
