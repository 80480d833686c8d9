/*
 * Identifies IAR compilers from the executable's file name alone, ignoring its directory,
 * extension and letter case, and does not consult the environment argument.
 */
package com.jetbrains.cidr.cpp.embedded

import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.cpp.embedded.iar.IarCompilerKind
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerResolver
import java.nio.file.Path
import java.util.Locale

class EmbeddedCompilerResolver : OCCompilerResolver {

  override fun resolveOrNull(compilerExecutable: Path, environment: CidrToolEnvironment): OCCompilerKind? {
    // Backslashes become slashes so the last segment is the bare name on any OS, for example
    // C:\IAR\bin\ICCARM.exe gives "iccarm".
    val fileName = FileUtil.toSystemIndependentName(compilerExecutable.toString())
      .split('/').last()
      .let { FileUtil.getNameWithoutExtension(it) }
      .lowercase(Locale.getDefault())
    // A name missing from the table gives null, so this resolver does not claim the executable.
    return byFileName[fileName]
  }

  private companion object {
    // IAR compiler executable names, without extension.
    private val byFileName: Map<String, OCCompilerKind> = mapOf(
      "iccarm" to IarCompilerKind.INSTANCE,
      "iccavr" to IarCompilerKind.INSTANCE,
      "iccavr_tiny" to IarCompilerKind.INSTANCE,
      "icc8051" to IarCompilerKind.INSTANCE,
      "iccrx" to IarCompilerKind.INSTANCE,
      "iccrh850" to IarCompilerKind.INSTANCE,
      "iccrl78" to IarCompilerKind.INSTANCE,
      "iccriscv" to IarCompilerKind.INSTANCE,
      "icc430" to IarCompilerKind.INSTANCE,
      "icc850" to IarCompilerKind.INSTANCE,
      "iccstm8" to IarCompilerKind.INSTANCE,
    )
  }
}
