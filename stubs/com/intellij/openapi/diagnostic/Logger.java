// Stand-in for the IDE.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;
  private Logger(String category) { myCategory = category; }
  public static Logger getInstance(Class<?> cl) { return new Logger(cl.getSimpleName()); }
  /**
   * Only prints to standard error, where the IDE's logger writes its log file and reports errors.
   */
  public void info(String message) { System.err.println("[log] " + myCategory + ": " + message); }
  public void warn(String message) { System.err.println("[log warning] " + myCategory + ": " + message); }
  public void error(Throwable t) { System.err.println("[log error] " + myCategory + ": " + t); }

  public void error(String message, Attachment ... attachments) {
    System.err.println("[log error] " + myCategory + ": " + message);
    for (Attachment attachment : attachments) { System.err.println(attachment); }
  }
}
