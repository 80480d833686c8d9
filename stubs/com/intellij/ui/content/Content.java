// Stand-in for the IDE.
package com.intellij.ui.content;

public record Content(javax.swing.JComponent getComponent, String getDisplayName) {}
