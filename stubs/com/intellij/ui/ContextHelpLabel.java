// Stand-in for the IDE.
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ui.components.JBLabel;

public class ContextHelpLabel extends JBLabel {
  public static ContextHelpLabel createWithLink(String title, String description, String linkText, Runnable linkAction) {
    final ContextHelpLabel label = new ContextHelpLabel();
    label.setIcon(AllIcons.General.ContextHelp);
    // The title and link are dropped, unlike the IDE.
    label.setToolTipText(description);
    return label;
  }
}
