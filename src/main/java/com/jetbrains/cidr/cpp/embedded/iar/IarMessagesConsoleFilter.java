/*
 * Colours IAR compiler diagnostics in a console by severity and turns their "file",line locations
 * into hyperlinks that open the file. Lines must arrive in console order, because state carries
 * from one call to the next. A caret line records the error column for the next message. A message
 * line sets the severity colour, which later lines stay in while they are indented past the
 * message start. A "declared at line N of file" reference is found in text gathered across lines
 * and also linked. The static collectWarnings applies the same message pattern to stderr text.
 */
package com.jetbrains.cidr.cpp.embedded.iar;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IarMessagesConsoleFilter implements Filter {

  // message line with an optional file location, e.g.
  //        "main.c",21  Warning[Pe167]: argument of type "A" is incompatible with parameter of type "B"
  private static final Pattern ourErrorPattern = Pattern.compile(
    "^(?<skip>\\s*)(?:\"(?<filename>.*)\",(?<line>\\d+)\\s+)?(?<severity>Remark|Warning|Error|Fatal error)\\[(?<tag>\\w+)]:(?<message>.*)\\s*");

  // a separate line with a caret marking the error column;
  // it comes before the message line, and its indentation gives the column used for the hyperlink
  //    if (a == b)
  //      ^
  private static final Pattern ourColumnPattern = Pattern.compile("^(\\s*)\\^\\s*$");

  // reference to a declaration inside a message, possibly split over several lines
  private static final Pattern ourNestedErrorPattern = Pattern.compile(
    "\\(declared\\s+at\\s+line\\s+(?<line>\\d+)\\s+of\\s+\"(?<filename>.+)\"\\)", Pattern.MULTILINE);

  @NotNull
  private final EditorColorsScheme myColorsScheme;
  private final Project myProject;

  /**
   * Set by a caret line and used for the next message that has a resolvable file; -1 means no
   * caret line has been seen.
   */
  private int myLastErrorColumnPosition = -1;
  /**
   * Start of the text the next message line will colour. Non-diagnostic lines move it to their own
   * start, and caret lines leave it alone. So a message also colours the source line and caret
   * line printed just before it.
   */
  private int myLastTextStart = 0;
  /**
   * Width of the message line's leading whitespace; a continuation line must have a space at this
   * index.
   */
  private int myLastSkipSpaces = 0;
  /**
   * Text joined across lines so that a declaration reference broken over several lines can still
   * match.
   */
  private final StringBuilder myAccumulatedErrorMessage = new StringBuilder();

  private TextAttributes myLastSeverityAttributes = null;

  IarMessagesConsoleFilter(@NotNull Project project,
                           @NotNull EditorColorsScheme colorsScheme) {
    myProject = project;
    myColorsScheme = colorsScheme;
  }

  @Override
  public @Nullable Result applyFilter(@NotNull String line,
                                      final int entireLength) {

    final Matcher columnMatcher = ourColumnPattern.matcher(line);

    // Console offset where this line starts; entireLength is the offset just past it.
    final int textStart = entireLength - line.length();

    if (columnMatcher.matches()) {
      String spaces = columnMatcher.group(1);
      // The caret's indentation minus 2 is stored; for example, 8 leading spaces give 6.
      myLastErrorColumnPosition = spaces != null ? spaces.length() - 2 : -1;
      return null;
    }

    final Matcher errorMatcher = ourErrorPattern.matcher(line);

    if (errorMatcher.matches()) {
      myLastSkipSpaces = Math.max(0, errorMatcher.end("skip"));
      final String currentFileName = errorMatcher.group("filename");
      // Converts the 1-based line number to 0-based, so ",21" gives 20. With no location, the
      // missing number becomes "0" and then -1.
      final int currentLineNum = Integer.parseInt(Objects.toString(errorMatcher.group("line"), "0")) - 1;

      final String severity = Objects.toString(errorMatcher.group("severity"), "");

      myLastSeverityAttributes = severityTextAttribute(severity);

      final Result resultWholeLine = new Result(myLastTextStart, entireLength, null, myLastSeverityAttributes);

      myLastTextStart = entireLength;

      final VirtualFile file = currentFileName == null ? null : createVirtualFile(currentFileName);

      if (file != null) {
        final HyperlinkInfo hyperlinkInfo = new OpenFileHyperlinkInfo(
          myProject,
          file,
          currentLineNum,
          myLastErrorColumnPosition - myLastSkipSpaces
        );
        // write corresponding hyperlink
        final Result linkResult = new Result(textStart + errorMatcher.start("filename") - 1, textStart + errorMatcher.end("line"),
                                                hyperlinkInfo);
        // The column and the joined text are reset only here, after a link is made. When the file
        // cannot be found, both carry over to later lines.
        myLastErrorColumnPosition = -1;
        myAccumulatedErrorMessage.setLength(0);

        final SmartList<Result> results = new SmartList<>(resultWholeLine, linkResult);

        Result nested = findNestedError(line, entireLength);
        if (nested != null) {
          results.add(nested);
        }

        return new Result(results);

      }
      // Without a location, or when the file is not found, the message is only coloured.
      return resultWholeLine;
    }
    else {
      myLastTextStart = textStart;
      if (myLastSeverityAttributes != null) {
        // The line continues the current diagnostic only if it has a space at the message's
        // indentation index. For example, with a skip of 7, the line needs a space at index 7.
        if (myLastSkipSpaces < line.length() && line.charAt(myLastSkipSpaces) == ' ') {
          final Result resultWholeLine = new Result(textStart, entireLength, null, myLastSeverityAttributes);
          Result nested = findNestedError(line, entireLength);
          return nested == null ? resultWholeLine : new Result(Arrays.asList(resultWholeLine, nested));
        }
        else {
          // Any other line ends the diagnostic block. Later lines are left uncoloured until the
          // next message line.
          myLastSkipSpaces = 0;
          myLastSeverityAttributes = null;
          myAccumulatedErrorMessage.setLength(0);
        }
      }
    }

    return null;
  }

  private Result findNestedError(@NotNull String line, int entireLength) {
    // Lines are appended with nothing between them. A reference split across lines matches only if
    // the whitespace between its words is still present in the joined text.
    myAccumulatedErrorMessage.append(line);

    final Matcher nestedMatcher = ourNestedErrorPattern.matcher(myAccumulatedErrorMessage);

    if (nestedMatcher.find()) {
      final String fileName = nestedMatcher.group("filename");
      final VirtualFile file = fileName == null ? null : createVirtualFile(fileName);
      if (file == null) {
        return null;
      }
      final int declarationLine = Integer.parseInt(Objects.toString(nestedMatcher.group("line"), "0")) - 1;
      final HyperlinkInfo errorMessageHint = new OpenFileHyperlinkInfo(myProject, file, declarationLine);
      // entireLength minus the joined length maps buffer positions to console offsets. For
      // example, 500 - 120 + 90 gives 470. This assumes the joined lines sit next to each other in
      // the console, and the start is clamped at 0.
      final int startOffset = entireLength - myAccumulatedErrorMessage.length() + nestedMatcher.start("filename");
      final int endOffset = entireLength - myAccumulatedErrorMessage.length() + nestedMatcher.end("filename");
      // Cleared after a match so the same reference is not linked twice.
      myAccumulatedErrorMessage.setLength(0);
      return new Result(Math.max(0, startOffset), endOffset, errorMessageHint);
    }
    return null;
  }

  @Nullable
  VirtualFile createVirtualFile(@NotNull String currentFileName) {
    // Resolves the path through Paths.get, so a relative name is taken against the process working
    // directory. Returns null when no file is found.
    return VfsUtil.findFile(Paths.get(currentFileName), true);
  }

  private TextAttributes severityTextAttribute(String severity) {
    final TextAttributes attributes;
    switch (severity) {
      case "Remark":
        attributes = myColorsScheme.getAttributes(ConsoleViewContentType.LOG_INFO_OUTPUT_KEY);
        break;
      case "Warning":
        attributes = myColorsScheme.getAttributes(ConsoleViewContentType.LOG_WARNING_OUTPUT_KEY);
        break;
      // Covers "Error" and "Fatal error", the other two severities the message pattern accepts.
      default:
        attributes = myColorsScheme.getAttributes(ConsoleViewContentType.LOG_ERROR_OUTPUT_KEY);
        break;
    }
    return attributes;
  }

  public static void collectWarnings(@NotNull String stderr, @NotNull List<String> warnings) {
    for (String line : StringUtil.splitByLinesDontTrim(stderr)) {
      final Matcher matcher = ourErrorPattern.matcher(line);
      // Only whole lines with "Warning" severity are collected, taken verbatim; Remark and Error
      // lines are skipped.
      if (matcher.matches() && "Warning".equals(matcher.group("severity"))) {
        warnings.add(matcher.group());
      }
    }
  }
}
