// Stand-in for the IDE: the parameters of a command line.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();
  public List<String> getParameters() { return new ArrayList<>(myParameters); }
  public boolean hasParameter(String parameter) { return myParameters.contains(parameter); }
  public void add(String parameter) { myParameters.add(parameter); }
  public void addAll(List<String> parameters) { myParameters.addAll(parameters); }

  /** Splits a line as a shell does: white space separates, double quotes keep their content together. */
  public static String[] parse(String parameterString) {
    final List<String> result = new ArrayList<>();
    final StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean hasToken = false;
    for (char c : parameterString.toCharArray()) {
      if (c == '"') {
        inQuotes = !inQuotes;
        hasToken = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (hasToken) result.add(current.toString());
        current.setLength(0);
        hasToken = false;
      }
      else {
        current.append(c);
        hasToken = true;
      }
    }
    if (hasToken) result.add(current.toString());
    return result.toArray(new String[0]);
  }
}
