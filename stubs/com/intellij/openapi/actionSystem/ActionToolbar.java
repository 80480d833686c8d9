// Stand-in for the IDE.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import javax.swing.*;

public class ActionToolbar {
  private final JPanel myComponent = new JPanel();

  ActionToolbar(String place, ActionGroup group, boolean horizontal) {
    myComponent.setLayout(new BoxLayout(myComponent, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    // Never calls update and never checks visible or enabled, unlike the IDE toolbar, which
    // updates each action's presentation.
    for (AnAction action : group.getChildren(null)) {
      final Presentation presentation = action.getTemplatePresentation();
      final JButton button = new JButton(presentation.getIcon());
      button.setToolTipText(presentation.getText());
      button.addActionListener(e -> action.actionPerformed(
        AnActionEvent.createFromDataContext(place, null, DataManager.getInstance().getDataContext(button))));
      myComponent.add(button);
    }
  }

  public JComponent getComponent() { return myComponent; }
}
