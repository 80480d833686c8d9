// Stand-in for the IDE: the language standards, each with the version its standard macro gives.
package com.jetbrains.cidr.lang;

public enum OCLanguageStandard {
  C89(false, 0), C99(false, 199901L), C11(false, 201112L), C17(false, 201710L),
  CPP98(true, 0), CPP11(true, 201103L), CPP14(true, 201402L), CPP17(true, 201703L), CPP20(true, 202002L);
  private final boolean myCpp;
  private final long myVersion;

  OCLanguageStandard(boolean cpp, long version) {
    myCpp = cpp;
    myVersion = version;
  }

  /** The newest C standard not newer than a "__STDC_VERSION__" value such as "201112L". */
  public static OCLanguageStandard getCStandard(String version) { return find(false, version); }

  /** The newest C++ standard not newer than a "__cplusplus" value such as "201402L". */
  public static OCLanguageStandard getCppStandard(String version) { return find(true, version); }

  private static OCLanguageStandard find(boolean cpp, String version) {
    final long value;
    try {
      value = Long.parseLong(version.endsWith("L") ? version.substring(0, version.length() - 1) : version);
    }
    catch (NumberFormatException e) { return null; }
    OCLanguageStandard result = null;
    for (OCLanguageStandard standard : values()) { if (standard.myCpp == cpp && standard.myVersion <= value) result = standard; }
    return result;
  }
}
