// Stand-in for the IDE.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import java.io.File;
import java.util.List;

public interface OCCompilerKind {
  String getDisplayName();
  List<String> skipLanguageNotRelatedSwitches(List<String> switches);
  CompilerSpecificSwitchBuilder getSwitchBuilder(CidrSwitchBuilder cidrSwitchBuilder);

  OCCompiler getCompilerInstance(File compilerExecutable, File compilerWorkingDirectory,
                                          CidrToolEnvironment environment, TempFilesPool tempFilesPool);
  OCLanguageKind resolveLanguage(List<String> switches);
}
