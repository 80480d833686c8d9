/*
 * Runs the compiler in syntax-only mode on an empty temporary C file and treats its standard
 * output as the list of predefined macros, then turns that run into a CompilerInfo. collectInfo
 * drives the process: it builds and runs the command line, derives header search paths from it,
 * resolves --preinclude files against those paths, and parses the macro text into type sizes,
 * feature flags and a language standard. One warnings list is shared by these steps and returned
 * in the result. Bad paths only add warnings, while a failed run or a malformed version macro
 * throws ExecutionException.
 */
package com.jetbrains.cidr.cpp.embedded.iar;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageStandard;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfo;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompiler;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerBase;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures;
import com.jetbrains.cidr.lang.workspace.compiler.OCOptionsFilteringCapable;
import com.jetbrains.cidr.lang.workspace.compiler.TempFilesPool;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class IarCompiler extends OCCompilerBase implements OCCompiler, OCOptionsFilteringCapable {

  public IarCompiler(@NotNull File executable,
                     @NotNull File directory,
                     @NotNull CidrToolEnvironment environment,
                     @NotNull TempFilesPool tempFilesPool) {
    super(executable, directory, environment, tempFilesPool);
  }

  @Override
  @NotNull
  public CompilerInfo collectInfo(@NotNull OCLanguageKind languageKind, @NotNull CidrCompilerSwitches switches)
    throws ExecutionException {

    try {
      // The caller's switches come before the macro-dump switches, and the source file is added
      // afterwards, so it ends up as the last argument; the "-" after --predef_macros is what lets
      // stdout be read as the define list below.
      final List<String> args = new IarSwitchBuilder(new CidrSwitchBuilder())
        .withSyntaxOnly()
        .withLanguageKind(languageKind)
        .withSwitches(switches)
        .withSwitch("--predef_macros").withSwitch("-")
        .withSwitch("--no_wrap_diagnostics")
        .withSwitch("--silent")
        .buildRaw();

      GeneralCommandLine cmdLine = new GeneralCommandLine()
          .withExePath(myExecutable.getPath())
          .withParameters(args)
          .withWorkDirectory(myWorkingDirectory);

      // An empty source is written so the compiler has an input, and its host path goes through
      // toEnvPath because the command runs inside the tool environment, not necessarily on the
      // host.
      Path emptyFile = myTempFilesPool.writeToTempFile(myEnvironment.getHostMachine(), "", myEnvironment.getHostMachine().getTempDirectory(), "empty", ".c");
      cmdLine.addParameter(myEnvironment.toEnvPath(emptyFile.toString()));

      myEnvironment.prepare(cmdLine, CidrToolEnvironment.PrepareFor.BUILD);

      final ProcessOutput output = new CompilerRunner().run(cmdLine, myEnvironment);
      // A timeout or any nonzero exit aborts with both streams in the message; no partial info is
      // returned.
      if (output.isTimeout() || output.getExitCode() != 0) {
        throw new ExecutionException(EmbeddedBundle.message("compiler.run.failed", output.getStderr(), output.getStdout()));
      }

      final String defines = output.getStdout();
      final List<String> warnings = new SmartList<>();
      // Search paths are read back from the same command line, so caller -I and --preinclude
      // switches and the environment's C_INCLUDE all take part; implicit includes depend on this
      // list's order because the first matching path wins.
      final List<HeadersSearchPath> headersSearchPaths = searchPaths(languageKind, cmdLine, warnings);
      final List<File> implicitIncludes = collectImplicitIncludes(cmdLine, headersSearchPaths, File::exists, warnings);

      final Map<OCCompilerFeatures.Type<?>, ?> features = collectFeatures(defines);

      // Compiler diagnostics from stderr are added after any path warnings, in the same list.
      IarMessagesConsoleFilter.collectWarnings(output.getStderr(), warnings);

      return new CompilerInfo(switches, StringUtil.split(defines, "\n"), features, headersSearchPaths, implicitIncludes, Collections.emptyList(), warnings);
    } catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  @NotNull
  @Override
  public CidrCompilerSwitches filterOptions(@NotNull CidrCompilerSwitches switches, @NotNull Set<String> skipOptions) {
    final List<String> switchesRaw = switches.getList(CidrCompilerSwitches.Format.RAW);
    final List<String> filteredRaw = IarCompilerKind.INSTANCE.skipLanguageNotRelatedSwitches( switchesRaw);
    return new CidrCompilerSwitches(filteredRaw);
  }

  @NotNull
  static Map<OCCompilerFeatures.Type<?>, Object> collectFeatures(@NotNull String allDefinesText) throws ExecutionException {
    Map<OCCompilerFeatures.Type<?>, Object> result = new LinkedHashMap<>();

    final Map<String, String> defines = new HashMap<>();
    for (String line : StringUtil.splitByLines(allDefinesText)) {
      if (line.startsWith("#define")) {
        final String defineText = line.substring("#define".length()).trim();
        final StringBuilder key = new StringBuilder();
        int idx;
        for (idx = 0; idx < defineText.length(); idx++) {
          final char c = defineText.charAt(idx);
          if (Character.isWhitespace(c)) {
            break;
          }
          key.append(c);
        }
        defines.put(key.toString(), defineText.substring(idx).trim());
      }
    }

    // A size constant named X looks up "__X_SIZE__"; only present, non-empty values are stored,
    // and a non-numeric value throws NumberFormatException from parseShort.
    for (OCCompilerFeatures.TypeSize typeSize : OCCompilerFeatures.TypeSize.values()) {
      @NonNls String length = defines.get("__" + typeSize.name() + "_SIZE__");
      if (length != null && !length.isEmpty()) {
        result.put(typeSize, Short.parseShort(length));
      }
    }

    // Both versions are -1 when the macro is absent, so "> 0" means defined and "< 0" means
    // missing. For example, __cplusplus 201103L enables the C++11 flags, but the three 201402L
    // flags stay false; C static assert needs a pure C run at 201112 or later.
    final long cVersion = parseVersion(defines, "__STDC_VERSION__");
    final long cppVersion = parseVersion(defines, "__cplusplus");
    result.put(OCCompilerFeatures.Feature.C_STATIC_ASSERT, cppVersion < 0 && cVersion >= 201112L);
    result.put(OCCompilerFeatures.Feature.CXX_AUTO_TYPE, cppVersion >= 201103L);
    result.put(OCCompilerFeatures.Feature.CXX_OVERRIDE_CONTROL, cppVersion >= 201103L);
    result.put(OCCompilerFeatures.Feature.CXX_GENERALIZED_INITIALIZERS, cppVersion >= 201103L);
    result.put(OCCompilerFeatures.Feature.CXX_NULLPTR, cppVersion >= 201103L);
    result.put(OCCompilerFeatures.Feature.CXX_NONSTATIC_MEMBER_INIT, cppVersion >= 201103L);
    // Exceptions count only for C++ and only when __EXCEPTIONS is defined, whatever its value.
    result.put(OCCompilerFeatures.Feature.CXX_EXCEPTIONS, cppVersion > 0 && defines.containsKey("__EXCEPTIONS"));
    result.put(OCCompilerFeatures.Feature.CXX_CONSTEXPR, cppVersion >= 201103L);
    result.put(OCCompilerFeatures.Feature.CXX_RAW_STRING_LITERALS, cppVersion >= 201103L);
    result.put(OCCompilerFeatures.Feature.CXX_USER_LITERALS, cppVersion >= 201103L);
    result.put(OCCompilerFeatures.Feature.CXX_BINARY_LITERALS, cppVersion >= 201402L);
    result.put(OCCompilerFeatures.Feature.CXX_RETURN_TYPE_DEDUCTION, cppVersion >= 201402L);
    result.put(OCCompilerFeatures.Feature.CXX_GENERIC_LAMBDAS, cppVersion >= 201402L);

    // A C++ run may also define __STDC_VERSION__, so the C standard counts only without __cplusplus.
    // For example, 199901 becomes "199901L" before the lookup.
    if (cVersion > 0 && cppVersion < 0) {
      result.put(OCCompilerFeatures.LANGUAGE_STANDARD, OCLanguageStandard.getCStandard(cVersion + "L"));
    }
    else if (cppVersion > 0) {
      result.put(OCCompilerFeatures.LANGUAGE_STANDARD, OCLanguageStandard.getCppStandard(cppVersion + "L"));
    }

    return result;
  }

  /**
   * Returns -1 for a missing key; otherwise the value must end in "L" and parse as a long once the
   * suffix is stripped, so "201112L" gives 201112, while "201112" or "xL" throws with the key and
   * value in the message.
   */
  private static long parseVersion(final Map<String, String> defines, String key) throws ExecutionException {
    String s = defines.get(key);
    if (s == null) return -1;
    try {
      if (s.endsWith("L")) {
        return Long.parseLong(s.substring(0, s.length() - 1));
      }
    } catch (NumberFormatException ignored) {}
    throw new ExecutionException(EmbeddedBundle.message("compiler.macro.has.wrong.format", key, s));
  }

  @NotNull
  static List<File> collectImplicitIncludes(@NotNull GeneralCommandLine cmdLine, @NotNull List<HeadersSearchPath> searchPaths, @NotNull Predicate<File> fileExists, @NotNull List<String> warnings) throws ExecutionException {
    List<String> preIncludes = extractKeyValues(cmdLine, "--preinclude");

    List<File> files = new ArrayList<>();
    for (String preInclude : preIncludes) {
      boolean found = false;
      preInclude = preInclude.trim();
      try {
        for (HeadersSearchPath path : searchPaths) {
          final File file = Paths.get(path.getPath()).resolve(preInclude).toFile();
          found = fileExists.test(file);
          if (found) {
            files.add(file);
            break;
          }
        }
      } catch (InvalidPathException e) {
        warnings.add(e.getMessage());
      }
      if (!found) {
        warnings.add(EmbeddedBundle.message("compiler.implicit.include.not.found", preInclude));
      }
    }

    return files;
  }

  @NotNull
  private static List<String> extractKeyValues(@NotNull GeneralCommandLine commandLine, @NotNull String key) {
    final List<String> result = new SmartList<>();
    List<String> args = commandLine.getParametersList().getParameters();
    for (int i = 0; i < args.size(); i++) {
      final String arg = args.get(i);
      if (arg.startsWith(key)) {
        if (arg.equals(key)) {
          i++;
          if (i < args.size()) {
            result.add(args.get(i));
          } else {
            result.add("");
          }
        } else {
          result.add(arg.substring(key.length()));
        }
      }
    }

    return result;
  }

  @NotNull
  static List<HeadersSearchPath> searchPaths(@NotNull OCLanguageKind languageKind, @NotNull GeneralCommandLine commandLine, List<String> warnings) {
    List<HeadersSearchPath> result = new ArrayList<>();
    String workDirectory = commandLine.getWorkDirectory().getPath();
    for (String cmdInclude : extractKeyValues(commandLine, "-I")) {
      calcPath(workDirectory, cmdInclude.trim(), HeadersSearchPath.Kind.USER, result::add, warnings::add);
    }
    String envIncludes = commandLine.getEffectiveEnvironment().get("C_INCLUDE");
    if (envIncludes != null) {
      for (String envInclude : envIncludes.split(";")) {
        if (!envInclude.isEmpty()) {
          calcPath(workDirectory, envInclude, HeadersSearchPath.Kind.USER, result::add, warnings::add);
        }
      }
    }

    // The exact --no_system_include parameter suppresses every system directory, including the
    // fallback.
    if (!commandLine.getParametersList().hasParameter("--no_system_include")) {
      List<String> systemIncludes = new ArrayList<>();
      extractKeyValues(commandLine, "--system_include_dir").forEach(s -> calcPath(workDirectory, s.trim(), systemIncludes::add, warnings::add));
      if (systemIncludes.isEmpty()) {
        // Without --system_include_dir, the fallback is "inc" two levels above the executable:
        // "<root>/bin/<exe>" gives "<root>/inc".
        calcPath(Paths.get(commandLine.getExePath()).getParent().getParent().toString(), "inc", systemIncludes::add, warnings::add);
      }

      for (String systemInclude : systemIncludes) {
        // Each system directory is added itself, then its "c" subdirectory, and for C++ also
        // "cpp", so a C++ run gets three entries per directory.
        result.add(new HeadersSearchPath(systemInclude, false,  HeadersSearchPath.Kind.SYSTEM));
        calcPath(systemInclude, "c", HeadersSearchPath.Kind.SYSTEM, result::add, warnings::add);
        if (languageKind.isCpp()) {
          calcPath(systemInclude, "cpp", HeadersSearchPath.Kind.SYSTEM, result::add, warnings::add);
        }
      }
    }

    return result;
  }

  /**
   * An invalid path adds only the exception message to the warnings and gives no result entry.
   */
  private static void calcPath(String baseDirectory, String subPath, Consumer<String> result, Consumer<String> warnings) {
    try {
      String s = Paths.get(baseDirectory).resolve(subPath).toString();
      result.accept(s);
    } catch (InvalidPathException e) {
      warnings.accept(e.getMessage());
    }
  }

  /**
   * Wraps the resolved string, trimmed, in a HeadersSearchPath of the given kind with the same
   * false flag as the system entries.
   */
  private static void calcPath(String baseDirectory, String subPath, HeadersSearchPath.Kind kind, Consumer<HeadersSearchPath> result, Consumer<String> warnings) {
    calcPath(baseDirectory, subPath, s -> result.accept(new HeadersSearchPath(s.trim(), false, kind)), warnings);
  }
}
