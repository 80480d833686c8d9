// Stand-in for the IDE: the application. It creates what plugin.xml registers, each once; keeps the state of
// @State services in the config folder (loaded on first use, saved on exit); runs tasks on the Swing thread
// or on a pool.
package com.intellij.openapi.application;

import com.intellij.ide.plugins.PluginXml;
import com.intellij.openapi.components.*;
import com.intellij.util.messages.MessageBus;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import javax.swing.SwingUtilities;
import org.jdom.*;
import org.jdom.input.SAXBuilder;
import org.jdom.output.*;

public class Application {
  private final MessageBus myMessageBus = new MessageBus(null);
  private final Map<String, Object> myInstances = new HashMap<>();
  private final List<PersistentStateComponent<?>> myStateComponents = new ArrayList<>();
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    final Thread thread = new Thread(r, "Pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * State is written to disk only by saveSettings, which this shutdown hook runs at JVM exit,
   * whereas the IDE also saves settings from time to time while it runs.
   */
  Application() { Runtime.getRuntime().addShutdownHook(new Thread(this::saveSettings)); }
  public MessageBus getMessageBus() { return myMessageBus; }
  public void invokeLater(Runnable runnable) { SwingUtilities.invokeLater(runnable); }
  public <T> Future<T> executeOnPooledThread(Callable<T> action) { return myPool.submit(action); }

  public void invokeAndWait(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else try { SwingUtilities.invokeAndWait(runnable); } catch (Exception e) { throw new RuntimeException(e); }
  }

  /** A registered application service, created (with its stored state) on first use; null if not registered. */
  public <T> T getComponent(Class<T> serviceClass) {
    for (Element service : PluginXml.getExtensions("com.intellij.applicationService")) {
      if (PluginXml.getClassName(service).equals(serviceClass.getName())) return serviceClass.cast(getInstance(serviceClass.getName()));
    }
    return null;
  }

  /** The extensions plugin.xml registers for an extension point: the named static field, else the class's one instance. */
  @SuppressWarnings("unchecked")
  public <T> List<T> getExtensions(String extensionPointName) {
    final List<T> result = new ArrayList<>();
    for (Element extension : PluginXml.getExtensions(extensionPointName)) {
      final String className = PluginXml.getClassName(extension), fieldName = extension.getAttributeValue("fieldName");
      try { result.add((T)(fieldName != null ? Class.forName(className).getField(fieldName).get(null) : getInstance(className))); }
      catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }
    return result;
  }

  private synchronized Object getInstance(String className) {
    Object instance = myInstances.get(className);
    if (instance == null) {
      instance = PluginXml.instantiate(className);
      myInstances.put(className, instance);
      if (instance instanceof PersistentStateComponent<?> c && c.getClass().isAnnotationPresent(State.class)) loadState(c);
    }
    return instance;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void loadState(PersistentStateComponent component) {
    myStateComponents.add(component);
    final Element stored = componentElement(component, readStorage(component));
    if (stored == null) {
      component.noStateLoaded();
      return;
    }
    final Object bean = PluginXml.instantiate(component.getState().getClass().getName());
    try {
      // Each option value is set as a String on a public field of the state class, so a field of
      // any other type throws IllegalArgumentException here; the IDE's XML serializer converts
      // values to the field's type and also handles bean properties.
      for (Element option : (List<Element>)stored.getChildren("option")) bean.getClass().getField(option.getAttributeValue("name")).set(bean, option.getAttributeValue("value"));
    }
    catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    component.loadState(bean);
  }

  /** Writes the state of each @State service created so far to its storage file. */
  public synchronized void saveSettings() {
    for (PersistentStateComponent<?> component : myStateComponents) {
      final Document document = readStorage(component);
      final Element old = componentElement(component, document);
      if (old != null) old.detach();
      final Object bean = component.getState();
      final Element element = new Element("component").setAttribute("name", component.getClass().getAnnotation(State.class).name());
      for (Field field : bean.getClass().getFields()) {
        try {
          // Every public non-static field is written, even one that still holds its default value,
          // which the IDE's serializer leaves out of the file.
          if (!Modifier.isStatic(field.getModifiers())) element.addContent(new Element("option").setAttribute("name", field.getName()).setAttribute("value", String.valueOf(field.get(bean))));
        }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
      }
      document.getRootElement().addContent(element);
      final File file = storage(component);
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file)) { new XMLOutputter(Format.getPrettyFormat()).output(document, out); }
      catch (IOException e) { System.err.println("Cannot save " + file + ": " + e); }
    }
  }

  /** The storage file under the config folder: the "ide.config.path" system property, else one in the user's home. */
  private static File storage(PersistentStateComponent<?> component) {
    return new File(System.getProperty("ide.config.path", System.getProperty("user.home") + "/.ide-stand-in/config"),
                    "options/" + component.getClass().getAnnotation(State.class).storages()[0].value());
  }

  private static Document readStorage(PersistentStateComponent<?> component) {
    try { return new SAXBuilder().build(storage(component)); }
    catch (JDOMException | IOException e) { return new Document(new Element("application")); }
  }

  @SuppressWarnings("unchecked")
  private static Element componentElement(PersistentStateComponent<?> component, Document document) {
    final String name = component.getClass().getAnnotation(State.class).name();
    for (Element element : (List<Element>)document.getRootElement().getChildren("component")) if (name.equals(element.getAttributeValue("name"))) return element;
    return null;
  }
}
