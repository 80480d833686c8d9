// Stand-in for the IDE.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.intellij.openapi.extensions.ExtensionPointName;
import java.util.List;

public interface OCCompilerKindProvider {
  ExtensionPointName<OCCompilerKindProvider> EP_NAME = ExtensionPointName.create("cidr.lang.compilerKindProvider");
  List<OCCompilerKind> getCompilerKinds();

  /** The default lookup knows no CMake ids: other providers get their chance. */
  default OCCompilerKind compilerByCmakeId(String cmakeId) { return null; }
}
