/*
 * Declares the plugin's icons as constants that are loaded when the class is first used, each from
 * a PNG resource path that IconLoader resolves against this class.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CLionEmbeddedIcons {
  public static final Icon STM32CubeMX = load("/icons/stm32cubemx.png");
  public static final Icon IOCFileType = load("/icons/iocFileType.png");
  public static final Icon ResetMcu = load("/icons/resetMcu.png");
  public static final Icon OcdRunConfiguration = load("/icons/ocdRunConfiguration.png");
  public static final Icon CustomGdbRunConfiguration = load("/icons/customGdbRunConfiguration.png");

  private CLionEmbeddedIcons() {
  }

  private static @NotNull Icon load(@NotNull String path) {
    return IconLoader.getIcon(path, CLionEmbeddedIcons.class);
  }
}
