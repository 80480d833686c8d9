/*
 * Static helpers that show the embedded support's error dialogs, open its help topic and post the
 * result of a download as a notification. The class holds no state and cannot be instantiated.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.ui;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error dialogs, download notifications and help of the embedded support.
 */
public final class EmbeddedMessages {
  /**
   * Group id given to both download notifications.
   */
  @NonNls private static final String NOTIFICATION_GROUP = "Embedded Development";
  @NonNls private static final String HELP_TOPIC = "embedded.stm32cubemx";

  private EmbeddedMessages() {
  }

  public static void showErrorMessage(@Nullable Project project, @NotNull String title, @NotNull String message) {
    // Messages.showErrorDialog takes the message before the title, the reverse of this method's
    // parameter order.
    Messages.showErrorDialog(project, message, title);
  }

  public static void showErrorMessage(@Nullable Project project, @NotNull ConfigurationException e) {
    // A ConfigurationException may carry no title or message; notNullize turns either into an
    // empty string so the dialog still opens.
    showErrorMessage(project, StringUtil.notNullize(e.getTitle()), StringUtil.notNullize(e.getMessage()));
  }

  public static void openHelp() {
    HelpManager.getInstance().invokeHelp(HELP_TOPIC);
  }

  /**
   * Success and failure share one title; only the text and the INFORMATION or ERROR type differ.
   */
  public static void showSuccessfulDownloadNotification(@Nullable Project project) {
    Notifications.Bus.notify(new Notification(NOTIFICATION_GROUP, EmbeddedBundle.message("download.notification.title"),
                                              EmbeddedBundle.message("download.notification.success"), NotificationType.INFORMATION), project);
  }

  public static void showFailedDownloadNotification(@Nullable Project project) {
    Notifications.Bus.notify(new Notification(NOTIFICATION_GROUP, EmbeddedBundle.message("download.notification.title"),
                                              EmbeddedBundle.message("download.notification.failure"), NotificationType.ERROR), project);
  }
}
