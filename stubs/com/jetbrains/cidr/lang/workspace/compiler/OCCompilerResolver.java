// Stand-in for the IDE.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import java.nio.file.Path;

public interface OCCompilerResolver {
  ExtensionPointName<OCCompilerResolver> EP_NAME = ExtensionPointName.create("cidr.lang.compilerResolver");
  OCCompilerKind resolveOrNull(Path compilerExecutable, CidrToolEnvironment environment);
}
