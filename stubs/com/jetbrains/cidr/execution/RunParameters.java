// Stand-in for the IDE.
package com.jetbrains.cidr.execution;

public record RunParameters(java.io.File getExecutable) {}
