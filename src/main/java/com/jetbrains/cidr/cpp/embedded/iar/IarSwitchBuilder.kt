/*
 * Translates the IDE's generic compiler settings into IAR command-line switches, each appended
 * through withSwitch, with the builder returned so calls chain. Framework paths, macro
 * undefinition, executable output and the language standard add nothing and return the builder
 * unchanged.
 */
package com.jetbrains.cidr.cpp.embedded.iar

import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.cidr.toolchains.OSType

class IarSwitchBuilder(builder: CidrSwitchBuilder) : CompilerSpecificSwitchBuilder(builder) {

  override fun withLanguageKind(kind: OCLanguageKind): CompilerSpecificSwitchBuilder {
    // Other language kinds, C included, add no switch.
    if (kind.isCpp) {
      withSwitch("--c++")
    }
    return this
  }

  override fun withSystemIncludePath(path: String): CompilerSpecificSwitchBuilder =
    withSwitch("--system_include_dir $path")

  override fun withIncludePath(path: String): CompilerSpecificSwitchBuilder =
    withSwitch("-I $path")

  override fun withNoStdInc(): CompilerSpecificSwitchBuilder =
    withSwitch("--no_system_include")

  override fun withFrameworkSearchPath(path: String): CompilerSpecificSwitchBuilder = this

  override fun withSystemFrameworkSearchPath(path: String): CompilerSpecificSwitchBuilder = this

  override fun withForceInclude(file: String): CompilerSpecificSwitchBuilder =
    withSwitch("--preinclude $file")

  override fun withQuoteIncludePath(path: String): CompilerSpecificSwitchBuilder =
    withIncludePath(path) // there is no separate -iquote here

  override fun withMacro(name: String, value: String?): CompilerSpecificSwitchBuilder {
    if (value == null) {
      return withMacro(name)
    }
    // An empty value is sent as 1, so name FOO with value "" yields -DFOO=1, while a null value
    // yields plain -DFOO.
    return withSwitch("-D$name=${value.ifEmpty { "1" }}")
  }

  override fun withMacro(name: String): CompilerSpecificSwitchBuilder =
    withSwitch("-D$name")

  override fun withUndefMacro(macro: String): CompilerSpecificSwitchBuilder = this // not supported

  /**
   * The level is ignored, so every debug level produces the same -r.
   */
  override fun withDebugInfo(level: Int): CompilerSpecificSwitchBuilder =
    withSwitch("-r")

  override fun withDisableOptimization(): CompilerSpecificSwitchBuilder =
    withSwitch("-On")

  override fun withOptimizationLevel(level: Int): CompilerSpecificSwitchBuilder {
    // Level 0 maps to -On, 1 to -Ol and 2 to -Om, and anything else, including 3 and negative
    // values, maps to -Oh.
    when (level) {
      0 -> withSwitch("-On")
      1 -> withSwitch("-Ol")
      2 -> withSwitch("-Om")
      else -> withSwitch("-Oh")
    }
    return this
  }

  override fun withLanguageStandard(standard: OCLanguageStandard): CompilerSpecificSwitchBuilder {
    return this // no switch is emitted for the language standard
  }

  override fun withSyntaxOnly(): CompilerSpecificSwitchBuilder {
    // On any other OS type nothing is added for syntax-only mode.
    if (cidrSwitchBuilder.osType == OSType.WIN) {
      // On Windows, discard the compilation output by writing it to "nul".
      return withObjectFile("nul")
    }
    return this
  }

  override fun withExecutable(file: String): CompilerSpecificSwitchBuilder = this // not supported

  override fun withResponseFile(file: String): CompilerSpecificSwitchBuilder =
    withSwitch("-f $file")

  override fun withObjectFile(file: String): CompilerSpecificSwitchBuilder {
    // The flag and the file name are appended as two separate switches, unlike the include and
    // preinclude switches, which put flag and path in one string.
    withSwitch("-o")
    return withSwitch(file)
  }
}
