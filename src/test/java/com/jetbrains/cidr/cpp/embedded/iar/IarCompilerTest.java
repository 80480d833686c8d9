/*
 * Tests the IAR compiler support against the compiler at stubs/iar/bin/iccarm. The checks cover
 * kind lookup by CMake id and executable name, switch filtering, and the collection of defines,
 * features, search paths and implicit includes. They also cover the console filter that colours
 * IAR messages and links their files. Files a test needs are written into its temporary directory,
 * and console feeds lines through the first registered filter and renders each result as text.
 */
package com.jetbrains.cidr.cpp.embedded.iar;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.*;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.*;
import com.jetbrains.cidr.lang.toolchains.*;
import com.jetbrains.cidr.lang.workspace.compiler.*;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class IarCompilerTest {
  private static final CidrToolEnvironment ENV = new CidrToolEnvironment();
  private static final File COMPILER = new File("stubs/iar/bin/iccarm").getAbsoluteFile();
  @TempDir
  Path myDir;

  @Test
  void kindIsFoundByCmakeIdAndExecutableName() {
    final OCCompilerKindProvider provider = OCCompilerKindProvider.EP_NAME.getExtensionList().get(0);
    assertSame(IarCompilerKind.INSTANCE, provider.compilerByCmakeId("iar"));
    assertNull(provider.compilerByCmakeId("GNU"));
    final OCCompilerResolver resolver = OCCompilerResolver.EP_NAME.getExtensionList().get(0);
    // A Windows path ending in .exe and the upper-case ICCAVR name both resolve to the IAR kind.
    assertSame(IarCompilerKind.INSTANCE, resolver.resolveOrNull(Path.of("C:\\IAR\\bin\\iccarm.exe"), ENV));
    assertSame(IarCompilerKind.INSTANCE, resolver.resolveOrNull(Path.of("/opt/iar/bin/ICCAVR"), ENV));
    assertNull(resolver.resolveOrNull(Path.of("/usr/bin/gcc"), ENV));
  }

  @Test
  void compilerReportsWhatItsSwitchesSay() throws Exception {
    // An empty header, so --preinclude cfg.h is found through -I on the temporary directory.
    Files.writeString(myDir.resolve("cfg.h"), "");
    final OCCompilerKind kind = OCCompilerResolver.EP_NAME.getExtensionList().get(0).resolveOrNull(COMPILER.toPath(), ENV);
    final TempFilesPool pool = new TempFilesPool();
    final OCCompiler compiler = kind.getCompilerInstance(COMPILER, myDir.toFile(), ENV, pool);
    final List<String> raw = List.of("-DFOO=1", "-DFOO=2", "-I", myDir.toString(), "--preinclude", "cfg.h", "--preinclude nope.h", "-o", "x.o", "x.c");
    final CidrCompilerSwitches c = ((OCOptionsFilteringCapable)compiler).filterOptions(new CidrCompilerSwitches(raw), Set.of());
    // Filtering keeps the first seven switches, the one-token "--preinclude nope.h" among them,
    // and drops -o x.o and the source x.c.
    assertEquals(raw.subList(0, 7), c.getList(CidrCompilerSwitches.Format.RAW));

    final CompilerInfo info = compiler.collectInfo(kind.resolveLanguage(raw), c);
    // With FOO defined twice the later value wins; the compiler's redefinition warning follows the
    // warning for the missing nope.h.
    assertTrue(info.defines().contains("#define FOO 2"));
    assertEquals(OCLanguageStandard.C17, info.features().get(OCCompilerFeatures.LANGUAGE_STANDARD));
    final String inc = COMPILER.getParentFile().getParent() + "/inc";
    // User paths come first, then the inc folder and its c subfolder; a C++ language gets cpp as
    // the third path instead.
    assertEquals(List.of("USER " + myDir, "SYSTEM " + inc, "SYSTEM " + inc + "/c"), strings(info.headersSearchPaths()));
    assertEquals(List.of(myDir.resolve("cfg.h").toFile()), info.implicitIncludes());
    assertEquals(List.of("The implicit include nope.h is not found in the header search paths",
                         "Warning[Pe047]: incompatible redefinition of macro \"FOO\""), info.warnings());

    final List<String> cpp = List.of("--ec++");
    final CompilerInfo cppInfo = compiler.collectInfo(kind.resolveLanguage(cpp), new CidrCompilerSwitches(cpp));
    assertEquals(OCLanguageStandard.CPP17, cppInfo.features().get(OCCompilerFeatures.LANGUAGE_STANDARD));
    assertEquals("SYSTEM " + inc + "/cpp", cppInfo.headersSearchPaths().get(2).toString());

    // Unfiltered switches still name x.c, which does not exist, so the compiler's fatal error ends
    // up in the exception message.
    final ExecutionException e = assertThrows(ExecutionException.class, () -> compiler.collectInfo(CLanguageKind.C, new CidrCompilerSwitches(raw)));
    assertTrue(e.getMessage().contains("Fatal error[Pe1696]: cannot open source file \"x.c\""), e.getMessage());
    pool.clean();
  }

  @Test
  void consoleColoursMessagesAndLinksTheirFiles() throws Exception {
    final String main = Files.writeString(myDir.resolve("main.c"), "").toString();
    final String warning = "\"" + main + "\",3  Warning[Pe177]: w", fatal = "\"/no/such.c\",1  Fatal error[Pe1]: f";
    assertEquals(List.of("LOG_INFO_OUTPUT Remark[Pa050]: r\n", "LOG_WARNING_OUTPUT " + warning + "\n", "2:-1 main.c \"" + main + "\",3",
                         "LOG_ERROR_OUTPUT " + fatal + "\n", "LOG_ERROR_OUTPUT   more\n"),
                 console("Remark[Pa050]: r", warning, fatal, "  more", "Done"));
  }

  @Test
  void skipLanguageNotRelatedSwitchesKeepsSwitchesWithTheirArguments() {
    // Dropped are -o m.o, -lA list, --diag_suppress Pe177, --version and main.c; the rest is kept
    // in order, each switch with its argument.
    assertEquals(List.of("--cpu", "Cortex-M4", "-D", "X=1", "--preinclude", "p.h", "-I /inc", "--preprocess=c", "out", "-e"),
                 IarCompilerKind.INSTANCE.skipLanguageNotRelatedSwitches(List.of(
                   "--cpu", "Cortex-M4", "-o", "m.o", "-lA", "list", "--diag_suppress", "Pe177", "--version", "-D", "X=1",
                   "--preinclude", "p.h", "-I /inc", "--preprocess=c", "out", "-e", "main.c")));
  }

  @Test
  void collectFeaturesReadsVersionsAndTypeSizes() throws Exception {
    // __STDC_VERSION__ 201112L gives C11 with static assertions, and __LONG_LONG_SIZE__ 8 gives a
    // long long size of 8 as a short; int has no macro and so no entry.
    final Map<OCCompilerFeatures.Type<?>, Object> c = IarCompiler.collectFeatures("#define __STDC_VERSION__ 201112L\n#define __LONG_LONG_SIZE__ 8\nx");
    assertEquals(OCLanguageStandard.C11, c.get(OCCompilerFeatures.LANGUAGE_STANDARD));
    assertEquals(true, c.get(OCCompilerFeatures.Feature.C_STATIC_ASSERT));
    assertEquals((short)8, c.get(OCCompilerFeatures.TypeSize.LONG_LONG));
    assertNull(c.get(OCCompilerFeatures.TypeSize.INT));

    // When __cplusplus is present it sets the standard, 201402L giving C++14, and the C-only
    // feature is false.
    final Map<OCCompilerFeatures.Type<?>, Object> cpp = IarCompiler.collectFeatures("#define __cplusplus 201402L\n#define __STDC_VERSION__ 201112L");
    assertEquals(OCLanguageStandard.CPP14, cpp.get(OCCompilerFeatures.LANGUAGE_STANDARD));
    assertEquals(false, cpp.get(OCCompilerFeatures.Feature.C_STATIC_ASSERT));
    assertEquals(true, cpp.get(OCCompilerFeatures.Feature.CXX_BINARY_LITERALS));

    // The value 201103 is not accepted and throws.
    assertThrows(ExecutionException.class, () -> IarCompiler.collectFeatures("#define __cplusplus 201103"));
  }

  @Test
  void searchPathsComeInOrderWithCIncludeSplit() {
    // The relative -I a resolves against the work directory /w, "-I /b" is taken as one token, and
    // C_INCLUDE is split on semicolons with the empty entries dropped.
    final GeneralCommandLine line = new GeneralCommandLine("/iar/bin/iccarm", "-I", "a", "-I /b", "--system_include_dir", "/s")
      .withWorkDirectory("/w").withEnvironment("C_INCLUDE", "/c;;/d;");
    // Every user path comes before the system directory, which is followed by its c and cpp
    // subfolders.
    assertEquals(List.of("USER /w/a", "USER /b", "USER /c", "USER /d", "SYSTEM /s", "SYSTEM /s/c", "SYSTEM /s/cpp"),
                 strings(IarCompiler.searchPaths(CLanguageKind.CPP, line, new ArrayList<>())));
  }

  @Test
  void implicitIncludeIsTheFirstFoundOnTheSearchPaths() throws Exception {
    final List<String> warnings = new ArrayList<>();
    final List<HeadersSearchPath> paths = List.of(new HeadersSearchPath("/x", false, HeadersSearchPath.Kind.USER),
                                                  new HeadersSearchPath("/y", false, HeadersSearchPath.Kind.SYSTEM));
    final GeneralCommandLine line = new GeneralCommandLine("cc", "--preinclude", "a.h", "--preinclude b.h");
    // By the predicate only /y/a.h exists, so a.h is tried under /x, then under /y, and found; the
    // one-token b.h is found nowhere and gives the warning.
    assertEquals(List.of(new File("/y/a.h")), IarCompiler.collectImplicitIncludes(line, paths, new File("/y/a.h")::equals, warnings));
    assertEquals(List.of("The implicit include b.h is not found in the header search paths"), warnings);
  }

  @Test
  void filterTakesColumnFromCaretAndLinksDeclarationSplitOverLines() throws Exception {
    final String main = Files.writeString(myDir.resolve("main.c"), "").toString();
    final String error = "\"" + main + "\",4  Error[Pe167]: bad";
    assertEquals(List.of("LOG_ERROR_OUTPUT   f(p);\n    ^\n" + error + "\n", "3:2 main.c \"" + main + "\",4",
                         "LOG_ERROR_OUTPUT     (declared at line 7 of\n", "LOG_ERROR_OUTPUT     \"" + main + "\")\n", "6:0 main.c " + main),
                 console("  f(p);", "    ^", error, "    (declared at line 7 of", "    \"" + main + "\")"));
  }

  /** The lines through the registered filter, as a console passes them: each colour or link with its text. */
  private List<String> console(String... lines) {
    final Project project = ProjectUtil.openOrImport(myDir.toString(), null, false);
    final Filter filter = ConsoleFilterProvider.FILTER_PROVIDERS.getExtensionList().get(0).getDefaultFilters(project)[0];
    final StringBuilder text = new StringBuilder();
    final List<String> out = new ArrayList<>();
    for (String line : lines) {
      text.append(line).append('\n');
      // The offset passed is the end of all text so far, so an item may reach back over earlier
      // lines.
      final Filter.Result result = filter.applyFilter(line + "\n", text.length());
      for (Filter.ResultItem item : result == null ? List.<Filter.ResultItem>of() : result.getResultItems()) {
        // A link prints as line:column and file name, any other item as its highlight attributes,
        // each followed by the text it covers.
        out.add((item.getHyperlinkInfo() instanceof OpenFileHyperlinkInfo link
                 ? link.getLine() + ":" + link.getColumn() + " " + link.getVirtualFile().getName() : item.getHighlightAttributes())
                + " " + text.substring(item.getHighlightStartOffset(), item.getHighlightEndOffset()));
      }
    }
    ProjectUtil.closeAndDispose(project);
    return out;
  }

  private static List<String> strings(List<HeadersSearchPath> paths) { return paths.stream().map(Object::toString).toList(); }
}
