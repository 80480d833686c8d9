// Stand-in for the IDE.
package com.jetbrains.cidr.lang;

public interface OCLanguageKind {
  boolean isCpp();
}
