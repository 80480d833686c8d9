// Stand-in for the IDE: the actions plugin.xml registers, by id, each created once; their text comes
// from the plug-in's resource bundle ("action.<id>.text").
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.PluginXml;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import org.jdom.Element;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();
  public static ActionManager getInstance() { return ourInstance; }
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) { return new ActionToolbar(place, group, horizontal); }

  @SuppressWarnings("unchecked")
  public synchronized AnAction getAction(String id) {
    AnAction action = myActions.get(id);
    if (action != null) return action;
    // Only this plugin.xml is searched, so a platform action id gives null here, unlike the IDE,
    // which knows every registered action.
    for (Element element : (List<Element>)PluginXml.getRoot().getChild("actions").getChildren("action")) {
      if (!id.equals(element.getAttributeValue("id"))) continue;
      action = (AnAction)PluginXml.instantiate(element.getAttributeValue("class"));
      if (action.getTemplatePresentation().getText() == null) {
        final ResourceBundle messages = ResourceBundle.getBundle(PluginXml.getRoot().getChildTextTrim("resource-bundle"));
        final String key = "action." + id + ".text";
        if (messages.containsKey(key)) action.getTemplatePresentation().setText(messages.getString(key));
      }
      myActions.put(id, action);
      return action;
    }
    return null;
  }
}
