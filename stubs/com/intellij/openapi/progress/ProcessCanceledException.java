// Stand-in for the IDE.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
