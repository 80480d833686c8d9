// Stand-in for the IDE.
package com.intellij.xdebugger.ui;

import com.intellij.execution.ui.*;
import com.intellij.ui.content.Content;

public abstract class XDebugTabLayouter {
  public Content registerConsoleContent(RunnerLayoutUi ui, ExecutionConsole console) {
    return ui.addContent(ui.createContent("Console", console.getComponent(), "Console", null, null));
  }

  public void registerAdditionalContent(RunnerLayoutUi ui) {}
}
