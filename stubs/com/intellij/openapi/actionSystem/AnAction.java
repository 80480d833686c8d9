// Stand-in for the IDE.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;
import javax.swing.Icon;

public abstract class AnAction {
  private final Presentation myTemplatePresentation = new Presentation();

  public AnAction() {
  }

  public AnAction(String text) { myTemplatePresentation.setText(text); }

  public AnAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    myTemplatePresentation.setText(text.get());
    myTemplatePresentation.setDescription(description.get());
    myTemplatePresentation.setIcon(icon);
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);
  public final Presentation getTemplatePresentation() { return myTemplatePresentation; }

  @Override
  public String toString() { return String.valueOf(myTemplatePresentation.getText()); }
}
