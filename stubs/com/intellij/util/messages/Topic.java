// Stand-in for the IDE.
package com.intellij.util.messages;

public final class Topic<L> {
  private final String myDisplayName;
  private final Class<L> myListenerClass;

  private Topic(String displayName, Class<L> listenerClass) {
    myDisplayName = displayName;
    myListenerClass = listenerClass;
  }

  public static <L> Topic<L> create(String displayName, Class<L> listenerClass) {
    return new Topic<>(displayName, listenerClass);
  }

  public Class<L> getListenerClass() { return myListenerClass; }

  @Override
  public String toString() { return myDisplayName; }
}
