// Stand-in for the IDE.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import java.util.*;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();

  public static void register(Disposable parent, Disposable child) {
    synchronized (ourChildren) { ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child); }
  }

  public static void dispose(Disposable disposable) {
    final List<Disposable> children;
    synchronized (ourChildren) { children = ourChildren.remove(disposable); }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) { dispose(children.get(i)); }
    }
    // A child disposed alone stays listed under its parent, unlike in the IDE.
    disposable.dispose();
  }
}
