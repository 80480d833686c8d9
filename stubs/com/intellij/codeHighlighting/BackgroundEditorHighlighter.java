// Stand-in for the IDE.
package com.intellij.codeHighlighting;

public interface BackgroundEditorHighlighter {
}
