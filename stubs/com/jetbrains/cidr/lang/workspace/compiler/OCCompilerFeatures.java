// Stand-in for the IDE.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageStandard;

public final class OCCompilerFeatures {
  /** A key of the features map. */
  public interface Type<T> {
  }

  /** Sizes in bytes; each is read from the "__<NAME>_SIZE__" macro. */
  public enum TypeSize implements Type<Short> {
    SHORT, INT, LONG, LONG_LONG, FLOAT, DOUBLE, LONG_DOUBLE
  }

  public enum Feature implements Type<Boolean> {
    C_STATIC_ASSERT, CXX_AUTO_TYPE, CXX_OVERRIDE_CONTROL, CXX_GENERALIZED_INITIALIZERS, CXX_NULLPTR, CXX_NONSTATIC_MEMBER_INIT,
    CXX_EXCEPTIONS, CXX_CONSTEXPR, CXX_RAW_STRING_LITERALS, CXX_USER_LITERALS, CXX_BINARY_LITERALS, CXX_RETURN_TYPE_DEDUCTION,
    CXX_GENERIC_LAMBDAS
  }

  public static final Type<OCLanguageStandard> LANGUAGE_STANDARD = new Type<>() {
    @Override
    public String toString() { return "LANGUAGE_STANDARD"; }
  };
}
