// Stand-in for the IDE.
package com.intellij.openapi.editor.colors;

public final class TextAttributesKey {
  private final String myName;
  private TextAttributesKey(String name) { myName = name; }
  /**
   * Each call makes a distinct key with no equals, where the IDE returns one key per name.
   */
  public static TextAttributesKey createTextAttributesKey(String externalName) { return new TextAttributesKey(externalName); }
  public String getExternalName() { return myName; }
}
