// Stand-in for the IDE: the debug window, with contents as tabs and actions as toolbar buttons; without a display, the lists.
package com.intellij.execution.ui;

import com.intellij.openapi.actionSystem.*;
import com.intellij.ui.content.Content;
import java.awt.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.*;

/**
 * A class here, whereas the IDE's RunnerLayoutUi is an interface.
 */
public class RunnerLayoutUi {
  private final List<Content> myContents = new CopyOnWriteArrayList<>();
  private final List<AnAction> myActions = new CopyOnWriteArrayList<>();
  private final JFrame myFrame = GraphicsEnvironment.isHeadless() ? null : new JFrame();
  private final JTabbedPane myTabs = new JTabbedPane();
  private final JToolBar myToolbar = new JToolBar();
  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) { return new Content(component, displayName); }
  public Content[] getContents() { return myContents.toArray(new Content[0]); }
  public List<AnAction> getActions() { return myActions; }

  public Content addContent(Content content) {
    myContents.add(content);
    later(() -> myTabs.addTab(content.getDisplayName(), content.getComponent()));
    return content;
  }

  public void addAction(AnAction action) {
    myActions.add(action);
    final JButton button = new JButton(action.toString(), action.getTemplatePresentation().getIcon());
    button.addActionListener(e -> action.actionPerformed(new AnActionEvent(id -> null, action.getTemplatePresentation(), "Toolbar")));
    later(() -> myToolbar.add(button));
  }

  public void show(String title) {
    later(() -> {
      myFrame.setTitle(title);
      myFrame.add(myToolbar, BorderLayout.NORTH);
      myFrame.add(myTabs);
      myFrame.setSize(800, 500);
      myFrame.setVisible(true);
    });
  }

  public void close() { later(() -> myFrame.dispose()); }
  /**
   * Without a display, every Swing step is skipped, so show and close then do nothing.
   */
  private void later(Runnable runnable) { if (myFrame != null) SwingUtilities.invokeLater(runnable); }
}
