// Stand-in for the IDE.
package com.jetbrains.cidr.lang;

public enum CLanguageKind implements OCLanguageKind {
  C, CPP;

  @Override
  public boolean isCpp() { return this == CPP; }
}
