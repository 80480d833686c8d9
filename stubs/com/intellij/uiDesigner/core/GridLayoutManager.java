// Stand-in for the IDE.
package com.intellij.uiDesigner.core;

import java.awt.GridLayout;

public class GridLayoutManager extends GridLayout {
  /**
   * A plain GridLayout of equal cells in this stub, while the IDE's manager places each component
   * by its GridConstraints.
   */
  public GridLayoutManager(int rowCount, int columnCount) { super(rowCount, columnCount); }
}
