// Stand-in for the IDE.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  final Map<Topic<?>, Object> myHandlers = new ConcurrentHashMap<>();
  MessageBusConnection(MessageBus bus) { myBus = bus; }
  public <L> void subscribe(Topic<L> topic, L handler) { myHandlers.put(topic, handler); }
  public void disconnect() { myBus.myConnections.remove(this); }

  @Override
  public void dispose() { disconnect(); }
}
