// Stand-in for the IDE.
package com.intellij.execution.ui;

/**
 * Unlike the IDE's, it is not Disposable and lacks getPreferredFocusableComponent.
 */
public interface ExecutionConsole {
  javax.swing.JComponent getComponent();
}
