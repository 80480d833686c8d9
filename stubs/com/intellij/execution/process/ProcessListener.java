// Stand-in for the IDE.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/**
 * Lacks the IDE's processWillTerminate callback.
 */
public interface ProcessListener {
  default void startNotified(ProcessEvent event) {
  }

  default void processTerminated(ProcessEvent event) {
  }

  default void onTextAvailable(ProcessEvent event, Key outputType) {
  }
}
