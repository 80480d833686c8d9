// Stand-in for the IDE: delivers a topic's messages to its subscribers, synchronously; a project's bus
// also hears what the application bus publishes.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
  private final MessageBus myParent;
  private final List<MessageBus> myChildren = new CopyOnWriteArrayList<>();
  final List<MessageBusConnection> myConnections = new CopyOnWriteArrayList<>();

  public MessageBus(MessageBus parent) {
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public MessageBusConnection connect() {
    final MessageBusConnection connection = new MessageBusConnection(this);
    myConnections.add(connection);
    return connection;
  }

  public MessageBusConnection connect(Disposable parentDisposable) {
    final MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  public <L> L syncPublisher(Topic<L> topic) {
    final Class<L> listenerClass = topic.getListenerClass();
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      deliver(topic, method, args);
      return null;
    }));
  }

  private void deliver(Topic<?> topic, java.lang.reflect.Method method, Object[] args) throws Throwable {
    for (MessageBusConnection connection : myConnections) {
      final Object handler = connection.myHandlers.get(topic);
      if (handler == null) continue;
      try {
        method.invoke(handler, args);
      }
      catch (InvocationTargetException e) { throw e.getCause(); }
    }
    // Every topic reaches child buses in this stub, while the IDE's bus follows the topic's
    // broadcast direction.
    for (MessageBus child : myChildren) { child.deliver(topic, method, args); }
  }

  public void dispose() {
    myConnections.clear();
    if (myParent != null) myParent.myChildren.remove(this);
  }
}
