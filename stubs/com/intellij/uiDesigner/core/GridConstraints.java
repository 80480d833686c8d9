// Stand-in for the IDE.
package com.intellij.uiDesigner.core;

public class GridConstraints {
  public static final int ANCHOR_NORTH = 1;
  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_WANT_GROW = 4;
  private int myRow;
  public int getRow() { return myRow; }
  public void setRow(int row) { myRow = row; }
  /**
   * Both setters ignore their value in this stub, while the IDE's GridConstraints stores the
   * anchor and the vertical size policy.
   */
  public void setAnchor(int anchor) {}
  public void setVSizePolicy(int policy) {}
}
