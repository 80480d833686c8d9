// Stand-in for the IDE: writes a compiler's own form of the common switches.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageStandard;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import java.util.List;

public abstract class CompilerSpecificSwitchBuilder {
  private final CidrSwitchBuilder myBuilder;
  protected CompilerSpecificSwitchBuilder(CidrSwitchBuilder builder) { myBuilder = builder; }
  public CidrSwitchBuilder getCidrSwitchBuilder() { return myBuilder; }

  public CompilerSpecificSwitchBuilder withSwitch(String value) {
    myBuilder.addSwitch(value);
    return this;
  }

  public CompilerSpecificSwitchBuilder withSwitches(CidrCompilerSwitches switches) {
    for (String value : switches.getList(CidrCompilerSwitches.Format.RAW)) withSwitch(value);
    return this;
  }

  public List<String> buildRaw() { return myBuilder.buildRaw(); }
  public abstract CompilerSpecificSwitchBuilder withLanguageKind(OCLanguageKind kind);
  public abstract CompilerSpecificSwitchBuilder withSystemIncludePath(String path);
  public abstract CompilerSpecificSwitchBuilder withIncludePath(String path);
  public abstract CompilerSpecificSwitchBuilder withNoStdInc();
  public abstract CompilerSpecificSwitchBuilder withFrameworkSearchPath(String path);
  public abstract CompilerSpecificSwitchBuilder withSystemFrameworkSearchPath(String path);
  public abstract CompilerSpecificSwitchBuilder withForceInclude(String file);
  public abstract CompilerSpecificSwitchBuilder withQuoteIncludePath(String path);
  public abstract CompilerSpecificSwitchBuilder withMacro(String name, String value);
  public abstract CompilerSpecificSwitchBuilder withMacro(String name);
  public abstract CompilerSpecificSwitchBuilder withUndefMacro(String macro);
  public abstract CompilerSpecificSwitchBuilder withDebugInfo(int level);
  public abstract CompilerSpecificSwitchBuilder withDisableOptimization();
  public abstract CompilerSpecificSwitchBuilder withOptimizationLevel(int level);
  public abstract CompilerSpecificSwitchBuilder withLanguageStandard(OCLanguageStandard standard);
  public abstract CompilerSpecificSwitchBuilder withSyntaxOnly();
  public abstract CompilerSpecificSwitchBuilder withExecutable(String file);
  public abstract CompilerSpecificSwitchBuilder withResponseFile(String file);
  public abstract CompilerSpecificSwitchBuilder withObjectFile(String file);
}
