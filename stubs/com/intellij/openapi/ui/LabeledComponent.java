// Stand-in for the IDE: a component with a label beside it.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.*;

public class LabeledComponent<Comp extends JComponent> extends JPanel {
  private final JLabel myLabel;
  private final Comp myComponent;

  private LabeledComponent(Comp component, String text, String labelConstraints) {
    super(new BorderLayout(5, 2));
    myComponent = component;
    myLabel = new JLabel(text);
    myLabel.setLabelFor(component);
    add(myLabel, labelConstraints);
    add(component, BorderLayout.CENTER);
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text, String labelConstraints) {
    return new LabeledComponent<>(component, text, labelConstraints);
  }

  public Comp getComponent() { return myComponent; }
  public JLabel getLabel() { return myLabel; }

  /** Lines the label up with the anchor: the label gets the anchor's width. */
  public void setAnchor(JComponent anchor) {
    myLabel.setPreferredSize(anchor == null ? null : new Dimension(anchor.getPreferredSize().width, myLabel.getPreferredSize().height));
  }
}
