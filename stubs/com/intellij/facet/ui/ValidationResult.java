// Stand-in for the IDE.
package com.intellij.facet.ui;

public class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);
  private final String myErrorMessage;
  public ValidationResult(String errorMessage) { myErrorMessage = errorMessage; }
  public boolean isOk() { return myErrorMessage == null; }
  public String getErrorMessage() { return myErrorMessage; }
}
