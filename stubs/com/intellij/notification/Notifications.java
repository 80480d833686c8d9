// Stand-in for the IDE.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public interface Notifications {
  final class Bus {
    /**
     * Only prints, where the IDE shows a balloon.
     */
    public static void notify(Notification notification, Project project) {
      System.out.println("[notification] " + notification.type() + " " + notification.title() + ": " + notification.content());
    }
  }
}
