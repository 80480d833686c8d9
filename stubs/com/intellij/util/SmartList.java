// Stand-in for the IDE.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Arrays;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }

  @SafeVarargs
  public SmartList(E... elements) { super(Arrays.asList(elements)); }
}
