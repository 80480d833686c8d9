// Stand-in for the IDE: the data providers registered for components; a component's data context asks
// the providers of it and its parents.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.JComponent;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();
  private static final Map<JComponent, DataProvider> ourProviders = new WeakHashMap<>();
  public static DataManager getInstance() { return ourInstance; }

  public static synchronized void registerDataProvider(JComponent component, DataProvider provider) {
    ourProviders.put(component, provider);
  }

  public static synchronized void removeDataProvider(JComponent component) { ourProviders.remove(component); }

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        final DataProvider provider;
        synchronized (DataManager.class) { provider = ourProviders.get(c); }
        final Object data = provider == null ? null : provider.getData(dataId);
        if (data != null) return data;
      }
      return null;
    };
  }
}
