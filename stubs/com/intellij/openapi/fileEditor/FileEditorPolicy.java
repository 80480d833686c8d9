// Stand-in for the IDE.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy { NONE, HIDE_DEFAULT_EDITOR }
