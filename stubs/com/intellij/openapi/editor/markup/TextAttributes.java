// Stand-in for the IDE.
package com.intellij.openapi.editor.markup;

public class TextAttributes {
  private final String myName;
  /**
   * Holds only a name, where the IDE's class holds colors, effects and font type.
   */
  public TextAttributes(String name) { myName = name; }
  @Override
  public String toString() { return myName; }
}
