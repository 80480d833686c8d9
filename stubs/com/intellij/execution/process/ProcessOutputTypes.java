// Stand-in for the IDE.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
  Key<Object> STDOUT = new Key<>("stdout");
  Key<Object> STDERR = new Key<>("stderr");
  Key<Object> SYSTEM = new Key<>("system");
}
