// Stand-in for the IDE.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
