// Stand-in for the IDE.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
}
