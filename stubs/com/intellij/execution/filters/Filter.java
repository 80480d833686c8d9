// Stand-in for the IDE: marks ranges of console output, each with a link and/or text attributes.
package com.intellij.execution.filters;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.util.ArrayList;
import java.util.List;

public interface Filter {
  /** A line of output, its line separator included; entireLength is the console's length up to its end. */
  Result applyFilter(String line, int entireLength);

  class ResultItem {
    private final int myStart;
    private final int myEnd;
    private final HyperlinkInfo myHyperlinkInfo;
    private final TextAttributes myAttributes;

    public ResultItem(int start, int end, HyperlinkInfo hyperlinkInfo, TextAttributes attributes) {
      myStart = start;
      myEnd = end;
      myHyperlinkInfo = hyperlinkInfo;
      myAttributes = attributes;
    }

    public int getHighlightStartOffset() { return myStart; }
    public int getHighlightEndOffset() { return myEnd; }
    public HyperlinkInfo getHyperlinkInfo() { return myHyperlinkInfo; }
    public TextAttributes getHighlightAttributes() { return myAttributes; }
  }

  /** One range, or several: then the items are the ones given. */
  class Result extends ResultItem {
    private final List<ResultItem> myItems;

    public Result(int start, int end, HyperlinkInfo hyperlinkInfo, TextAttributes attributes) {
      super(start, end, hyperlinkInfo, attributes);
      myItems = List.of(this);
    }

    public Result(int start, int end, HyperlinkInfo hyperlinkInfo) { this(start, end, hyperlinkInfo, null); }

    public Result(List<? extends ResultItem> items) {
      super(0, 0, null, null);
      myItems = new ArrayList<>(items);
    }

    public List<ResultItem> getResultItems() { return myItems; }
  }
}
