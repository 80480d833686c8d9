package com.jetbrains.cidr.cpp.embedded;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Records the plug-in's events in the IDE's usage statistics.
 */
public final class EmbeddedUsagesCollector {
  /**
   * The usage-statistics group every event here is recorded under.
   */
  @NonNls private static final String GROUP_ID = "cidr.embedded";

  private EmbeddedUsagesCollector() {
  }

  /**
   * Only the file name of the server goes into the statistics, e.g. "/opt/ocd/bin/openocd" gives "openocd".
   */
  public static void triggerGdbServerRun(@NotNull Project project, @NotNull String serverName) {
    // Recorded once per call, with "gdb.server.run" as the event id.
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, "gdb.server.run",
                                                new FeatureUsageData().addData("server", new File(serverName).getName()));
  }
}
