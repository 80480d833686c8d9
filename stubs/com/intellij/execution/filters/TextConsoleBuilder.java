// Stand-in for the IDE.
package com.intellij.execution.filters;

import com.intellij.execution.process.*;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.util.Key;
import javax.swing.*;

public class TextConsoleBuilder {
  public Console getConsole() { return new Console(); }

  public static class Console implements ExecutionConsole {
    private final JTextArea myText = new JTextArea();
    public JComponent getComponent() { return myText; }

    public void attachToProcess(ProcessHandler handler) {
      handler.addProcessListener(new ProcessListener() {
        public void onTextAvailable(ProcessEvent event, Key outputType) {
          // Also copies all text to standard output, which an IDE console does not.
          System.out.print(event.getText());
          myText.append(event.getText());
        }
      });
    }
  }
}
