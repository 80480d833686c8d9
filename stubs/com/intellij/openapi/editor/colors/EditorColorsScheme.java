// Stand-in for the IDE.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.util.HashMap;
import java.util.Map;

public class EditorColorsScheme {
  private final Map<TextAttributesKey, TextAttributes> myAttributes = new HashMap<>();
  public synchronized TextAttributes getAttributes(TextAttributesKey key) { return myAttributes.computeIfAbsent(key, k -> new TextAttributes(k.getExternalName())); }
}
