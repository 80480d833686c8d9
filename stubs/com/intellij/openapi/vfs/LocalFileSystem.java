// Stand-in for the IDE: the local file system, which hands out one VirtualFile per path and keeps what it
// last saw of the folders it watches, so that a refresh can tell what was created, changed or deleted.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();
  private final Map<String, VirtualFile> myFiles = new ConcurrentHashMap<>();
  /** Watched folder -> (file path -> last modified) as last seen. */
  private final Map<String, Map<String, Long>> myWatched = new HashMap<>();
  public static LocalFileSystem getInstance() { return ourInstance; }

  public VirtualFile findFileByIoFile(File file) {
    if (!file.exists()) return null;
    final File absolute = file.getAbsoluteFile().toPath().normalize().toFile();
    return myFiles.computeIfAbsent(absolute.getPath(), path -> new VirtualFile(absolute));
  }

  public VirtualFile findFileByPath(String path) { return findFileByIoFile(new File(path)); }

  public VirtualFile refreshAndFindFileByIoFile(File file) {
    refresh();
    return findFileByIoFile(file);
  }

  public VirtualFile refreshAndFindFileByPath(String path) { return refreshAndFindFileByIoFile(new File(path)); }

  /** Watches the folder's own files from now on; a folder is watched only once. */
  public synchronized void addRootToWatch(String path, boolean watchRecursively) {
    final String folder = new File(path).getAbsoluteFile().toPath().normalize().toString();
    // watchRecursively is ignored, so only the folder's direct entries are watched; the IDE also
    // watches subfolders when asked to.
    myWatched.computeIfAbsent(folder, LocalFileSystem::snapshot);
  }

  /** Compares the watched folders with what was seen last, and publishes the differences on VFS_CHANGES. */
  public void refresh() {
    final List<VFileEvent> events = new ArrayList<>();
    synchronized (this) {
      for (Map.Entry<String, Map<String, Long>> entry : myWatched.entrySet()) {
        final Map<String, Long> before = entry.getValue();
        final Map<String, Long> now = snapshot(entry.getKey());
        for (Map.Entry<String, Long> file : now.entrySet()) {
          final Long old = before.get(file.getKey());
          if (old == null) events.add(new VFileCreateEvent(file.getKey()));
          else if (!old.equals(file.getValue())) events.add(new VFileContentChangeEvent(file.getKey()));
        }
        for (String path : before.keySet()) { if (!now.containsKey(path)) events.add(new VFileDeleteEvent(path)); }
        entry.setValue(now);
      }
    }
    if (!events.isEmpty()) {
      final BulkFileListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES);
      publisher.before(events);
      publisher.after(events);
    }
  }

  private static Map<String, Long> snapshot(String folder) {
    final Map<String, Long> result = new HashMap<>();
    final File[] files = new File(folder).listFiles();
    if (files != null) {
      for (File file : files) { result.put(file.getPath(), file.lastModified()); }
    }
    return result;
  }
}
