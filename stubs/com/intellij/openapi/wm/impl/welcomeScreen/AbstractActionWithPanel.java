// Stand-in for the IDE.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.actionSystem.AnAction;
import javax.swing.JPanel;

public abstract class AbstractActionWithPanel extends AnAction {
  public abstract JPanel createPanel();
  public boolean isDumbAware() { return false; }
}
