// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.execution.compound;

public class CidrCompoundConfigurationHelper {}
