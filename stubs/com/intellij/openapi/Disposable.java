// Stand-in for the IDE.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
