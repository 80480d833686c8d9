// Stand-in for the IDE.
package com.intellij.notification;

public record Notification(String groupId, String title, String content, NotificationType type) {
}
