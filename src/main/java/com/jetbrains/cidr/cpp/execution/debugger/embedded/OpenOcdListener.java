/*
 * Watches OpenOCD output to decide the outcome of startup and flashing, and exposes it as a future
 * of STATUS. Incoming text is split into lines, and marker strings move the status among SUCCESS,
 * FLASH_SUCCESS and ERROR. The future is completed with the current status when the ready stamp
 * appears or when the process terminates, whichever comes first; a later complete call has no
 * effect.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

class OpenOcdListener implements ProcessListener {
  /**
   * OpenOCD runs this echo last, and its printed output is READY_STAMP.
   */
  static final String READY_COMMAND = "echo (((READY)))";
  private static final String READY_STAMP = "(((READY)))";
  private static final String @NotNull [] FAIL_STRINGS = new String[]{
    "** Programming Failed **",
    "communication failure",
    "** OpenOCD init failed **",
    "** Unable to reset target **"};
  private static final String FLASH_SUCCESS_TEXT = "** Programming Finished **";
  private static final String FLASH_START_TEXT = "** Programming Started **";
  private final CompletableFuture<STATUS> result;
  /**
   * Starts at SUCCESS, and the last matching line sets the final value.
   */
  private STATUS status;
  /**
   * Holds a partial line carried over between onTextAvailable calls.
   */
  private String textTail;
  private final Project myProject;

  public void startNotified(@NotNull ProcessEvent event) {
  }

  public void processTerminated(@NotNull ProcessEvent event) {
    result.complete(status);
  }

  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
    textTail = textTail + (event.getText() != null ? event.getText() : "");
    while (true) {
      // Takes one line per pass and keeps the unfinished remainder for the next event.
      final int eolIdx = textTail.replace('\r', '\n').indexOf('\n');
      if (eolIdx < 0) break;
      final String text = textTail.substring(0, eolIdx);
      textTail = textTail.substring(eolIdx + 1);
      if (text.contains(FLASH_SUCCESS_TEXT)) {
        // A success line skips the failure checks.
        status = STATUS.FLASH_SUCCESS;
        continue;
      }
      // Starting a flash sets ERROR provisionally; only a later "Programming Finished" line sets
      // FLASH_SUCCESS, so a flash that starts but never finishes ends as ERROR.
      if (text.contains(FLASH_START_TEXT)) {
        status = STATUS.ERROR;
      }
      if (Stream.of(FAIL_STRINGS).anyMatch(s -> text.contains(s))) {
        status = STATUS.ERROR;
        EmbeddedMessages.showFailedDownloadNotification(myProject);
        continue;
      }
      // If the line echoes the command text itself, the stamp is searched for only after it, so
      // only the printed output counts as ready.
      final int commandIdx = text.indexOf(READY_COMMAND);
      final int stampIdx;
      if (commandIdx >= 0) {
        stampIdx = text.indexOf(READY_STAMP, commandIdx + READY_COMMAND.length());
      }
      else {
        stampIdx = text.indexOf(READY_STAMP);
      }
      if (stampIdx >= 0) result.complete(status);
    }
  }

  CompletableFuture<STATUS> getResult() {
    return result;
  }

  OpenOcdListener(@NotNull Project project) {
    result = new CompletableFuture<>();
    status = STATUS.SUCCESS;
    textTail = "";
    myProject = project;
  }

  public enum STATUS {FLASH_SUCCESS, SUCCESS, ERROR}
}
