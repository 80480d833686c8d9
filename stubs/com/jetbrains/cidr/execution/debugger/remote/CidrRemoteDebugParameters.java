// Stand-in for the IDE.
package com.jetbrains.cidr.execution.debugger.remote;

public record CidrRemoteDebugParameters(String getRemoteCommand, int getWarmupMs) {}
