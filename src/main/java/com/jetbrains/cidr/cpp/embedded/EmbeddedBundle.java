package com.jetbrains.cidr.cpp.embedded;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The plug-in's user-visible texts, from messages/EmbeddedBundle.properties.
 */
public final class EmbeddedBundle {
  @NonNls public static final String BUNDLE = "messages.EmbeddedBundle";
  /**
   * Loaded once when the class initialises; a missing bundle fails the class load.
   */
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle(BUNDLE);

  private EmbeddedBundle() {
  }

  public static @Nls @NotNull String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    // An unknown key throws MissingResourceException. {0} is replaced by params[0], and single
    // quotes in the text must be doubled.
    return MessageFormat.format(ourBundle.getString(key), params);
  }

  /**
   * The text is looked up when the supplier is called, not when it is created.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return () -> message(key, params);
  }
}
