// Stand-in for the IDE.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.project.Project;

public class FUCounterUsageLogger {
  private static final FUCounterUsageLogger ourInstance = new FUCounterUsageLogger();
  public static FUCounterUsageLogger getInstance() { return ourInstance; }

  /**
   * Only prints, where the IDE records the event in its statistics event log.
   */
  public void logEvent(Project project, String groupId, String eventId, FeatureUsageData data) {
    System.out.println("[statistics] " + groupId + " " + eventId + " " + data);
  }
}
