// Stand-in for the IDE.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import java.util.Set;

public interface OCOptionsFilteringCapable {
  CidrCompilerSwitches filterOptions(CidrCompilerSwitches switches, Set<String> skipOptions);
}
