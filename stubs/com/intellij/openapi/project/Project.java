// Stand-in for the IDE: an opened project, one folder with its components and message bus.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;
import java.util.LinkedHashMap;
import java.util.Map;

public class Project extends UserDataHolderBase implements Disposable {
  private final VirtualFile myBaseDir;
  private final Module myModule;
  private final MessageBus myMessageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());
  private final Map<Class<?>, Object> myComponents = new LinkedHashMap<>();
  private volatile boolean myDisposed;

  public Project(VirtualFile baseDir) {
    myBaseDir = baseDir;
    myModule = new Module(this, baseDir);
  }

  public String getName() { return myBaseDir.getName(); }
  public String getBasePath() { return myBaseDir.getPath(); }
  public Module getModule() { return myModule; }
  public MessageBus getMessageBus() { return myMessageBus; }
  public <T> T getComponent(Class<T> componentClass) { return componentClass.cast(myComponents.get(componentClass)); }
  /**
   * Components are keyed by their exact runtime class, so getComponent finds one only by that
   * class, not by an interface it implements as in the IDE.
   */
  public void registerComponent(Object component) { myComponents.put(component.getClass(), component); }
  public Iterable<Object> getComponents() { return myComponents.values(); }
  public boolean isDisposed() { return myDisposed; }

  @Override
  public void dispose() {
    myDisposed = true;
    myMessageBus.dispose();
  }

  @Override
  public String toString() { return "Project " + getBasePath(); }
}
