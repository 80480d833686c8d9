// Stand-in for the IDE.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();
}
