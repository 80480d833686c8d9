// Stand-in for the IDE.
package com.intellij.openapi.util.io;

public class FileUtilRt {
  public static String getExtension(String fileName) {
    final int dot = fileName.lastIndexOf('.');
    final int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return dot > slash ? fileName.substring(dot + 1) : "";
  }

  public static boolean extensionEquals(String fileName, String extension) {
    return getExtension(fileName).equalsIgnoreCase(extension);
  }

  public static String getNameWithoutExtension(String name) {
    final int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static String toSystemIndependentName(String path) { return path.replace('\\', '/'); }
}
