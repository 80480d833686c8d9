// Stand-in for the IDE.
package com.intellij.openapi.actionSystem;

public class DefaultActionGroup extends ActionGroup {
  private final AnAction[] myActions;
  public DefaultActionGroup(AnAction... actions) { myActions = actions.clone(); }
  @Override
  public AnAction[] getChildren(AnActionEvent e) { return myActions.clone(); }
}
