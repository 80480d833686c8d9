// Stand-in for the IDE.
package com.intellij.ui.components;

import com.intellij.icons.AllIcons;
import java.awt.event.ActionListener;
import javax.swing.JButton;

public class ActionLink extends JButton {
  public ActionLink(String text, ActionListener listener) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    addActionListener(listener);
  }

  public void setContextHelpIcon() { setIcon(AllIcons.General.ContextHelp); }
}
