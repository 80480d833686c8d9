// Stand-in for the IDE.
package com.intellij.xdebugger;

public interface XDebugSessionListener {
  default void sessionPaused() {}
  default void sessionStopped() {}
}
