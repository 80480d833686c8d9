// Stand-in for the IDE.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}
