// Stand-in for the IDE: string helpers.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {
  /** Pieces between separators, empty ones left out. */
  public static List<String> split(String text, String separator) {
    final List<String> result = new ArrayList<>();
    int start = 0;
    while (start <= text.length()) {
      int end = text.indexOf(separator, start);
      if (end < 0) end = text.length();
      if (end > start) result.add(text.substring(start, end));
      start = end + separator.length();
    }
    return result;
  }

  /** Lines, each trimmed, empty ones left out. */
  public static String[] splitByLines(String text) {
    final List<String> result = new ArrayList<>();
    for (String line : splitByLinesDontTrim(text)) {
      final String trimmed = line.trim();
      if (!trimmed.isEmpty()) result.add(trimmed);
    }
    return result.toArray(new String[0]);
  }

  /** Lines as they are, empty ones left out. */
  public static String[] splitByLinesDontTrim(String text) {
    final List<String> result = new ArrayList<>();
    for (String line : text.split("\r\n|\r|\n")) { if (!line.isEmpty()) result.add(line); }
    return result.toArray(new String[0]);
  }
  public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
  public static boolean isEmptyOrSpaces(String s) { return s == null || s.isBlank(); }
  public static String notNullize(String s) { return s == null ? "" : s; }

  public static int parseInt(String string, int defaultValue) {
    try {
      return Integer.parseInt(string.trim());
    }
    catch (NullPointerException | NumberFormatException e) { return defaultValue; }
  }

  public static boolean equalsTrimWhitespaces(CharSequence s1, CharSequence s2) {
    return s1.toString().trim().equals(s2.toString().trim());
  }

  public static boolean containsWhitespaces(CharSequence s) { return s != null && s.chars().anyMatch(Character::isWhitespace); }

  public static boolean endsWithIgnoreCase(String text, String suffix) {
    return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
  }
}
