// Stand-in for the IDE.
package com.intellij.execution.configurations;

/**
 * Adds nothing here, so the process gets plain pipes, unlike the IDE, which runs it in a
 * pseudo-terminal.
 */
public class PtyCommandLine extends GeneralCommandLine {
}
