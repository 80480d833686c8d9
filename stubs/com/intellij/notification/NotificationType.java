// Stand-in for the IDE.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
