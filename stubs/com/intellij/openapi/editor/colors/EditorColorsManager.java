// Stand-in for the IDE.
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
  private static final EditorColorsManager ourInstance = new EditorColorsManager();
  private final EditorColorsScheme myGlobalScheme = new EditorColorsScheme();
  public static EditorColorsManager getInstance() { return ourInstance; }
  public EditorColorsScheme getGlobalScheme() { return myGlobalScheme; }
}
