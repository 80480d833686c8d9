// Stand-in for the IDE: reads the plug-in's META-INF/plugin.xml, as the IDE does, for its extensions,
// services, project components and actions.
package com.intellij.ide.plugins;

import java.lang.reflect.Constructor;
import java.util.*;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class PluginXml {
  private static Element ourRoot;

  public static synchronized Element getRoot() {
    if (ourRoot == null) {
      try { ourRoot = new SAXBuilder().build(PluginXml.class.getResource("/META-INF/plugin.xml")).getRootElement(); }
      catch (Exception e) { throw new IllegalStateException("Cannot read plugin.xml", e); }
    }
    return ourRoot;
  }

  /** The registrations of an extension point, named with its namespace, e.g. "com.intellij.fileType". */
  @SuppressWarnings("unchecked")
  public static List<Element> getExtensions(String qualifiedName) {
    final List<Element> result = new ArrayList<>();
    for (Element extensions : (List<Element>)getRoot().getChildren("extensions")) {
      for (Element extension : (List<Element>)extensions.getChildren()) {
        // Only defaultExtensionNs sets the namespace here; the IDE also reads an xmlns attribute.
        if (qualifiedName.equals(extensions.getAttributeValue("defaultExtensionNs") + "." + extension.getName())) result.add(extension);
      }
    }
    return result;
  }

  /** The class a registration names. */
  public static String getClassName(Element registration) {
    for (String attribute : new String[]{"implementation", "instance", "implementationClass", "serviceImplementation", "class"}) {
      if (registration.getAttributeValue(attribute) != null) return registration.getAttributeValue(attribute);
    }
    throw new IllegalStateException("No class in " + registration.getName());
  }

  /** Creates the class with the constructor that takes the given arguments, else the one without. */
  public static Object instantiate(String className, Object... args) {
    try {
      final Class<?> aClass = Class.forName(className);
      for (Constructor<?> c : aClass.getDeclaredConstructors()) {
        if (c.getParameterCount() == args.length) {
          c.setAccessible(true);
          return c.newInstance(args);
        }
      }
      final Constructor<?> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot create " + className, e); }
  }
}
