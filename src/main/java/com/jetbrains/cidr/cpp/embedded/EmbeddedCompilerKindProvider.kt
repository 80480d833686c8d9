/*
 * Registers the IAR compiler kind and maps the CMake compiler id "IAR", in any letter case, to it.
 */
package com.jetbrains.cidr.cpp.embedded

import com.jetbrains.cidr.cpp.embedded.iar.IarCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKindProvider

class EmbeddedCompilerKindProvider : OCCompilerKindProvider {

  override fun getCompilerKinds(): List<OCCompilerKind> = KINDS

  override fun compilerByCmakeId(cmakeId: String?): OCCompilerKind? {
    if ("IAR".equals(cmakeId, ignoreCase = true)) {
      return IarCompilerKind.INSTANCE
    }
    // Any other id, including null, goes to the interface's default lookup.
    return super.compilerByCmakeId(cmakeId)
  }

  companion object {
    private val KINDS: List<OCCompilerKind> = listOf(IarCompilerKind())
  }
}
