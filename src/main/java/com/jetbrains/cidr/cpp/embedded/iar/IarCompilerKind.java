/*
 * IarCompilerKind describes the IAR C/C++ compiler to the workspace model through one shared
 * INSTANCE. It filters a compiler command line down to the switches that affect language analysis,
 * keeping the argument of any switch that takes one. It decides between C and C++ from the
 * language switches. It also creates a switch builder that wraps the given builder, and an
 * IarCompiler bound to an executable, working directory, environment and temp-file pool.
 */
package com.jetbrains.cidr.cpp.embedded.iar;

import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompiler;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.TempFilesPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IarCompilerKind implements OCCompilerKind {
  public static final IarCompilerKind INSTANCE = new IarCompilerKind();

  @Override
  public @NotNull List<String> skipLanguageNotRelatedSwitches(@NotNull List<String> switches) {
    final List<String> result = new ArrayList<>(switches.size());
    final Iterator<String> i = switches.iterator();
    // Only tokens starting with "-" can be kept, together with the argument that follows some of
    // them. Any other token (source files, stray values) is dropped. For example ["--cpu",
    // "Cortex-M4", "main.c", "-o", "main.o"] becomes ["--cpu", "Cortex-M4"].
    while (i.hasNext()) {
      final String sw = i.next();
      // Any switch beginning with "--version" is dropped on its own; the next token is not
      // consumed.
      if (sw.startsWith("--version")) {
        continue;
      }
      if (sw.startsWith("-")) {
        // skip all unrelated switches together with their arguments
        if (sw.startsWith("-l") || sw.equals("--diagnostics_tables") || sw.equals("--deprecated_feature_warnings") ||
            sw.equals("--diag_error") || sw.equals("--diag_remark") || sw.equals("--diag_suppress") ||
            sw.equals("--diag_warning") || sw.equals("--output") || sw.equals("-o") || sw.equals("--predef_macros")) {
          // Drops the following token as this switch's argument. Each listed switch must be
          // followed by a value, because i.next() throws NoSuchElementException when the switch is
          // the last token.
          i.next();
          continue;
        }
        result.add(sw);
        // these switches take an argument, keep it as well
        if (sw.startsWith("--preprocess=") ||
            sw.startsWith("--dependencies=") ||
            sw.equals("--aapcs") ||
            sw.equals("--cpu") ||
            sw.equals("--cpu_mode") ||
            sw.equals("-D") ||
            sw.equals("--dlib_config") ||
            sw.equals("--enable_hardware_workaround") ||
            sw.equals("--endian") ||
            sw.equals("--error_limit") ||
            sw.equals("-f") ||
            sw.equals("--f") ||
            sw.equals("--fpu") ||
            sw.equals("-I") ||
            sw.equals("--lock_regs") ||
            sw.equals("--max_cost_constexpr_call") ||
            sw.equals("--max_depth_constexpr_call") ||
            sw.equals("--pending_instantiations") ||
            sw.equals("--preinclude") ||
            sw.equals("--public_equ") ||
            sw.equals("--runtime_checking") ||
            sw.equals("--section") ||
            sw.equals("--source_encoding") ||
            sw.equals("--system_include_dir") ||
            sw.equals("--text_out")) {
          // Copies the argument right after the switch, so pairs such as "-I" "inc" stay together
          // and in order.
          result.add(i.next());
        }
      }
    }
    return result;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "IAR";
  }

  @Override
  public @Nullable CompilerSpecificSwitchBuilder getSwitchBuilder(@NotNull CidrSwitchBuilder cidrSwitchBuilder) {
    // Each call returns a new IarSwitchBuilder wrapping the given builder.
    return new IarSwitchBuilder(cidrSwitchBuilder);
  }

  @Override
  public @NotNull OCCompiler getCompilerInstance(@NotNull File compilerExecutable,
                                                 @NotNull File compilerWorkingDirectory,
                                                 @NotNull CidrToolEnvironment environment,
                                                 @NotNull TempFilesPool tempFilesPool) {
    return new IarCompiler(compilerExecutable, compilerWorkingDirectory, environment, tempFilesPool);
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  @Override
  public @Nullable OCLanguageKind resolveLanguage(@NotNull List<String> switches) {
    // Any one of the three C++ dialect switches selects C++. Otherwise the result is C, so this
    // method never returns null.
    return switches.contains("--c++") ||
           switches.contains("--ec++") ||
           switches.contains("--eec++") ? CLanguageKind.CPP : CLanguageKind.C;
  }
}
