// Stand-in for the IDE.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
  public InvalidDataException(String message) { super(message); }
}
