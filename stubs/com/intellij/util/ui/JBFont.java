// Stand-in for the IDE.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
  JBFont(Font font) { super(font); }
}
