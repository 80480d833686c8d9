// Stand-in for the IDE.
package com.intellij.ui.components;

import java.awt.LayoutManager;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class JBPanel<T extends JBPanel> extends JPanel {
  public JBPanel() {
  }

  public JBPanel(LayoutManager layout) { super(layout); }

  @SuppressWarnings("unchecked")
  public T withBorder(Border border) {
    setBorder(border);
    return (T)this;
  }

  @SuppressWarnings("unchecked")
  public T andTransparent() {
    setOpaque(false);
    return (T)this;
  }
}
