// Stand-in for the IDE.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.plugins.PluginXml;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.Arrays;
import org.jdom.Element;

public class FileTypeRegistry {
  private static final FileTypeRegistry ourInstance = new FileTypeRegistry();
  public static FileTypeRegistry getInstance() { return ourInstance; }

  /**
   * Decides only from this plugin.xml's fileType extensions, where the IDE uses the file's
   * detected type.
   */
  public boolean isFileOfType(VirtualFile file, FileType type) {
    for (Element e : PluginXml.getExtensions("com.intellij.fileType")) {
      if (Arrays.asList(e.getAttributeValue("extensions", "").split(";")).contains(file.getExtension())) return PluginXml.getClassName(e).equals(type.getClass().getName());
    }
    return false;
  }
}
