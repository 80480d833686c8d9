// Stand-in for the IDE.
package com.intellij.execution.filters;

/**
 * Has no navigate method here; in the IDE every link implements navigate(Project).
 */
public interface HyperlinkInfo {
}
