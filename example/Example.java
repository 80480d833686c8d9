// The host's part: plays the IDE for a user, one verb per job of the plug-in. It reaches the plug-in
// only through what plugin.xml registers, as the IDE does.
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.*;
import com.intellij.execution.executors.*;
import com.intellij.execution.filters.*;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.util.projectWizard.*;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.*;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.*;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.projectImport.ProjectOpenProcessor;
import com.intellij.xdebugger.*;
import com.jetbrains.cidr.cpp.embedded.stm32cubemx.CubeMXManager;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.EmbeddedSettingsState;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.McuResetAction;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedSettingsPanel;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.lang.toolchains.*;
import com.jetbrains.cidr.lang.workspace.compiler.*;
import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import javax.swing.*;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.*;

/**
 * Drives the plug-in from the command line as a user would in the IDE. main picks a verb from the
 * first argument and hands the rest to one method per verb, which reaches the plug-in only through
 * the platform's registries (extension points, action ids, project components, configurable ids)
 * and prints what it observes. Most verbs open a project from a folder and close and dispose it
 * before returning. Between steps, flush lets queued event-thread work finish, and windowsShown
 * keeps a verb waiting while any window is on screen, so a headless run proceeds at once while a
 * run with a display ends when its windows are closed. main exits with 0 once a verb returns, and
 * with 2 after printing the usage text for an unknown or missing verb.
 */
public class Example {
  private static final String USAGE = String.join("\n", "usage: Example <verb> [arguments]",
    "  settings [--openocd PATH] [--cubemx PATH]", "  iar COMPILER [SWITCH...] | iar-console LOG",
    "  new-project DIR [--create] | open FILE.ioc | cubemx FILE.ioc | convert DIR",
    "  run CONFIG.xml | debug CONFIG.xml [--reset] [--svd FILE] | edit CONFIG.xml");

  public static void main(String[] args) throws Exception {
    // The arguments after the verb. With no arguments, Math.min gives subList(0, 0), an empty
    // list, instead of an out-of-range start index of 1.
    final List<String> rest = List.of(args).subList(Math.min(1, args.length), args.length);
    // With no arguments the selector is the empty string, which only the default branch matches,
    // so the usage is printed and the status is 2.
    switch (args.length == 0 ? "" : args[0]) {
      case "settings" -> settings(rest);
      case "iar" -> iar(rest);
      case "iar-console" -> iarConsole(rest);
      case "new-project" -> newProject(rest);
      case "open" -> open(rest);
      case "cubemx" -> cubemx(rest);
      case "convert" -> convert(rest);
      // run and debug share execute and differ only in the executor, which decides whether a debug
      // session is started.
      case "run" -> execute(rest, DefaultRunExecutor.getRunExecutorInstance());
      case "debug" -> execute(rest, DefaultDebugExecutor.getDebugExecutorInstance());
      case "edit" -> edit(rest);
      default -> {
        System.err.println(USAGE);
        System.exit(2);
      }
    }
    // Reached only after a verb returns; an exception from a verb leaves main through its throws
    // clause instead.
    System.exit(0);
  }

  /** The value after an option, e.g. "--openocd PATH"; null when the option is not given. */
  private static String option(List<String> args, String name) {
    // Only the first occurrence of the option counts. When the option is the last argument there
    // is no value and null is returned, e.g. ["a.xml", "--svd"] gives null, the same as an absent
    // option.
    final int index = args.indexOf(name);
    return index >= 0 && index + 1 < args.size() ? args.get(index + 1) : null;
  }

  /** settings: the Embedded settings page; with options, fills its fields and applies as OK would. */
  private static void settings(List<String> args) throws Exception {
    // The page is found by its id among the registered application configurables; orElseThrow
    // fails with NoSuchElementException when no such page is registered.
    final Configurable page = Configurable.APPLICATION_CONFIGURABLE.getExtensionList().stream()
      .filter(c -> c instanceof SearchableConfigurable s && s.getId().equals("com.jetbrains.cidr.embedded.config")).findFirst().orElseThrow();
    final String openOcd = option(args, "--openocd"), cubeMX = option(args, "--cubemx");
    if (openOcd != null || cubeMX != null) {
      // The component is created first so that reset has fields to load the stored values into;
      // the cast expects the page's component to be the settings panel.
      final EmbeddedSettingsPanel panel = (EmbeddedSettingsPanel)page.createComponent();
      page.reset();
      if (openOcd != null) panel.getOpenOcdLocation().setText(openOcd);
      if (cubeMX != null) panel.getStm32CubeMXLocation().setText(cubeMX);
      // Applies only when a field differs from the stored state, as the dialog's OK does.
      if (page.isModified()) page.apply();
      page.disposeUIResources();
    }
    else if (!GraphicsEnvironment.isHeadless()) ShowSettingsUtil.getInstance().editConfigurable(null, page);
    // Read after apply or after the dialog closes, so the printout shows what was stored, not what
    // was typed.
    final EmbeddedSettingsState state = ApplicationManager.getApplication().getComponent(EmbeddedSettingsState.class);
    System.out.println("OpenOCD location: " + state.openOcdLocation + "\nSTM32CubeMX location: " + state.stm32CubeMXLocation);
  }

  /** iar: the kinds found for the executable and for CMake id IAR, and what the compiler reports. */
  private static void iar(List<String> args) {
    // Made absolute so the resolvers get a full path; a missing argument fails here with
    // IndexOutOfBoundsException.
    final File exe = new File(args.get(0)).getAbsoluteFile();
    // The first resolver that recognises the executable wins. This is null when none does, unlike
    // byId, which must exist.
    final OCCompilerKind byName = OCCompilerResolver.EP_NAME.getExtensionList().stream()
      .map(r -> r.resolveOrNull(exe.toPath(), new CidrToolEnvironment())).filter(Objects::nonNull).findFirst().orElse(null);
    final OCCompilerKind byId = OCCompilerKindProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.compilerByCmakeId("IAR")).filter(Objects::nonNull).findFirst().orElseThrow();
    // The kind found for the executable is preferred. The lookup by CMake id is only the fallback,
    // and it is always printed for comparison.
    final OCCompilerKind kind = byName != null ? byName : byId;
    final List<String> switches = args.subList(1, args.size());
    // Temporary files made by the compiler instance go into this pool, which is cleaned at the end
    // even when collecting info fails.
    final TempFilesPool pool = new TempFilesPool();
    // The current directory serves as the compiler's working directory.
    final OCCompiler compiler = kind.getCompilerInstance(exe, new File("").getAbsoluteFile(), new CidrToolEnvironment(), pool);
    // Passes the given switches through the compiler's own filter, with an empty set as the second
    // argument; the cast expects the compiler to support option filtering.
    final CidrCompilerSwitches kept = ((OCOptionsFilteringCapable)compiler).filterOptions(new CidrCompilerSwitches(switches), Set.of());
    System.out.println("kind: " + byName + "\nCMake id IAR: " + byId + "\nlanguage: " + kind.resolveLanguage(switches) + "\nswitches kept: " + kept);
    try {
      // Any failure here is printed rather than thrown, so pool.clean below still runs.
      final CompilerInfo info = compiler.collectInfo(kind.resolveLanguage(switches), kept);
      System.out.println("defines:\n  " + String.join("\n  ", info.defines()) + "\nfeatures: " + info.features() + "\nheader search paths: " +
                         info.headersSearchPaths() + "\nimplicit includes: " + info.implicitIncludes() + "\nwarnings: " + info.warnings());
    }
    catch (Exception e) {
      System.out.println("error: " + e.getMessage());
    }
    pool.clean();
  }

  /** iar-console: each line of a log through the console filters, with the total length so far. */
  private static void iarConsole(List<String> args) throws Exception {
    final File log = new File(args.get(0)).getAbsoluteFile();
    // The log's folder is opened as a project because the filter providers build their filters for
    // a project.
    final Project project = ProjectUtil.openOrImport(log.getParent(), null, false);
    final List<Filter> filters = new ArrayList<>();
    // Every provider contributes its default filters, and every filter is tried on every line.
    for (ConsoleFilterProvider p : ConsoleFilterProvider.FILTER_PROVIDERS.getExtensionList()) filters.addAll(List.of(p.getDefaultFilters(project)));
    final StringBuilder text = new StringBuilder();
    for (String line : Files.readAllLines(log.toPath())) {
      // The line is appended before filtering because applyFilter takes the length of the text up
      // to the end of this line, and the item offsets are positions in text. E.g. after the lines
      // "ab" and "cd", text is "ab\ncd\n" with length 6, and a highlight of "cd" would be reported
      // as [3,5).
      text.append(line).append('\n');
      for (Filter filter : filters) {
        final Filter.Result result = filter.applyFilter(line + "\n", text.length());
        if (result != null) for (Filter.ResultItem item : result.getResultItems()) {
          final int start = item.getHighlightStartOffset(), end = item.getHighlightEndOffset();
          // Items carrying a file link print the file, line and column; all others print their
          // text attributes. The highlighted text is stripped, and any inner newline is shown as
          // |.
          System.out.println((item.getHyperlinkInfo() instanceof OpenFileHyperlinkInfo link
                              ? "link " + link.getVirtualFile() + ":" + link.getLine() + ":" + link.getColumn()
                              : "colour " + item.getHighlightAttributes()) + " [" + start + "," + end + ") " + text.substring(start, end).strip().replace('\n', '|'));
        }
      }
    }
    ProjectUtil.closeAndDispose(project);
  }

  /** new-project: the generator's wizard step; Create (at once with --create or without a display) generates the project. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void newProject(List<String> args) throws Exception {
    // Takes the first registered generator and expects it to supply its own settings step, hence
    // the casts.
    final DirectoryProjectGenerator generator = DirectoryProjectGenerator.EP_NAME.getExtensionList().get(0);
    // The step leaves the generated project in the callback; it stays null when nothing is
    // created.
    final AbstractNewProjectStep.AbstractCallback callback = new AbstractNewProjectStep.AbstractCallback();
    final ProjectSettingsStepBase step = (ProjectSettingsStepBase)((CustomStepProjectGenerator)generator).createStep(generator, callback);
    // The location is set before the panel is built, so the panel starts with it.
    step.setProjectLocation(args.get(0));
    final JPanel panel = step.createPanel();
    // Selected as the wizard would do it, after the panel exists.
    step.onPanelSelected();
    if (args.contains("--create") || GraphicsEnvironment.isHeadless()) {
      // The validation result is only printed. Create is pressed regardless, as
      // actionPerformed(null) without an event.
      System.out.println("validation: " + (step.checkValid() ? "OK" : step.getErrorText()));
      step.actionPerformed(null);
    }
    else SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(null, panel));
    flush();
    // No project means Create was not carried out or produced nothing, so there is nothing to
    // close.
    if (callback.getProject() == null) return;
    System.out.println("generated: " + Arrays.toString(new File(step.getProjectLocation()).list()));
    // Refreshes as the IDE does on outside changes, so the opened editor follows the project's status.
    for (; windowsShown(); Thread.sleep(200)) VirtualFileManager.getInstance().syncRefresh();
    // Closes the generated project only after the loop ends, that is, when no window is left
    // showing.
    ProjectUtil.closeAndDispose(callback.getProject());
  }

  /** open: the .ioc through the open processor; prints the editor's lines each time they change. */
  private static void open(List<String> args) throws Exception {
    // Refreshes the VFS during the lookup, so a file created just before is found.
    final VirtualFile file = VfsUtil.findFile(new File(args.get(0)).toPath(), true);
    // The first open processor that accepts the file opens it; orElseThrow fails when none accepts
    // it.
    final Project project = ProjectOpenProcessor.EXTENSION_POINT_NAME.getExtensionList().stream()
      .filter(p -> p.canOpenProject(file)).findFirst().orElseThrow().doOpenProject(file, null, false);
    // shown starts empty, so the body runs at least once even headless. lines always ends with a
    // status line and is never empty, so after the first pass the loop goes on only while a window
    // is showing, checking every 500 ms.
    for (String shown = "", lines = ""; shown.isEmpty() || windowsShown(); shown = lines, Thread.sleep(500)) {
      // Picks up files changed outside the IDE, and flush then lets the editor react before it is
      // read.
      VirtualFileManager.getInstance().syncRefresh();
      flush();
      // The first editor of the file is read as the texts of all its non-empty labels, followed by
      // the manager's status.
      lines = texts(FileEditorManager.getInstance(project).getEditors(file).get(0).getComponent()) + "status: " + manager(project).getStatus() + "\n";
      // Prints only when something changed since the previous pass.
      if (!lines.equals(shown)) System.out.print(lines);
    }
    ProjectUtil.closeAndDispose(project);
  }

  /**
   * Collects label texts depth-first in component order, one per line; labels with empty text are
   * skipped.
   */
  private static String texts(Component c) {
    String text = c instanceof JLabel l && !l.getText().isEmpty() ? l.getText() + "\n" : "";
    // Children come after the component's own text, so a label always precedes anything nested
    // inside it.
    if (c instanceof Container k) for (Component child : k.getComponents()) text += texts(child);
    return text;
  }

  /** cubemx: the Open with STM32CubeMX action on the file; waits for the tool, then refreshes. */
  private static void cubemx(List<String> args) throws Exception {
    final VirtualFile file = VfsUtil.findFile(new File(args.get(0)).toPath(), true);
    final Project project = ProjectUtil.openOrImport(file.getParent().getPath(), null, false);
    // Taken before the action runs, so the action's effect on the file can be detected.
    final File cmakeLists = new File(project.getBasePath(), "CMakeLists.txt");
    // lastModified is 0 for a missing file, so a newly created file also counts as written.
    final long old = cmakeLists.lastModified();
    // The event carries the project and the .ioc file, the only data the action can ask for.
    final AnActionEvent event = event(project, file);
    final AnAction action = ActionManager.getInstance().getAction("Embedded.RunStm32CubeMX");
    // update runs first, as the IDE does before invoking. The printed visibility and enabled state
    // come from it, but the action is performed either way.
    action.update(event);
    System.out.println(action + ": visible " + event.getPresentation().isVisible() + ", enabled " + event.getPresentation().isEnabled());
    action.actionPerformed(event);
    while (manager(project).isUtilityRunning()) Thread.sleep(100);
    // Refresh and flush so that files written by the tool reach the VFS and listeners have reacted
    // before the status is read.
    VirtualFileManager.getInstance().syncRefresh();
    flush();
    System.out.println("status: " + manager(project).getStatus() + "\nCMakeLists.txt written: " + (cmakeLists.lastModified() != old));
    ProjectUtil.closeAndDispose(project);
  }

  /** convert: the Tools menu action on the folder's project. */
  private static void convert(List<String> args) {
    final Project project = ProjectUtil.openOrImport(args.get(0), null, false);
    // Lets event-thread work queued by opening the project finish before the action looks at the
    // project.
    flush();
    // No file is passed; the action gets only the project from the event.
    ActionManager.getInstance().getAction("Embedded.ConvertProject").actionPerformed(event(project, null));
    ProjectUtil.closeAndDispose(project);
  }

  /**
   * Looked up anew on each call; the verbs use it for the tool's status and running state.
   */
  private static CubeMXManager manager(Project project) { return project.getComponent(CubeMXManager.class); }

  private static AnActionEvent event(Project project, VirtualFile file) {
    // The data context answers only the project and file keys and returns null for all others; the
    // place is empty and no presentation is given.
    return AnActionEvent.createFromDataContext("", null, id -> CommonDataKeys.PROJECT.is(id) ? project : CommonDataKeys.VIRTUAL_FILE.is(id) ? file : null);
  }

  /** A configuration file's element: its type (by id among the registered ones) creates the configuration, which reads it. */
  private static RunConfiguration configuration(Project project, Element element) throws Exception {
    // The type is matched by the element's type attribute, and its first factory makes a template
    // configuration that the element then fills. An unknown type fails with
    // NoSuchElementException.
    final RunConfiguration configuration = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals(element.getAttributeValue("type"))).findFirst().orElseThrow()
      .getConfigurationFactories()[0].createTemplateConfiguration(project);
    // A missing name attribute gives an empty name.
    configuration.setName(element.getAttributeValue("name", ""));
    // Loads the configuration's own settings from the same element.
    configuration.readExternal(element);
    return configuration;
  }

  /** run, debug: checks the configuration, then starts it with the executor; a debug session ends with stop. */
  private static void execute(List<String> args, Executor executor) throws Exception {
    final File file = new File(args.get(0)).getAbsoluteFile();
    // The configuration file's folder is opened as the project the configuration runs in.
    final Project project = ProjectUtil.openOrImport(file.getParent(), null, false);
    try {
      final RunConfiguration configuration = configuration(project, new SAXBuilder().build(file).getRootElement());
      // Problems found here raise RuntimeConfigurationException, which is shown below in an error
      // dialog, and nothing is started.
      configuration.checkConfiguration();
      final ProcessHandler handler = executor.execute(new ExecutionEnvironment(executor, project, configuration));
      // No current debug session means the run started no debugger, so the process is awaited and
      // its exit code printed.
      final XDebugSession session = XDebuggerManager.getInstance(project).getCurrentSession();
      if (session == null) {
        handler.waitFor();
        System.out.println("Process finished with exit code " + handler.getExitCode());
      }
      else {
        // Lists every action of the debug UI, so the actions contributed by the plug-in can be
        // seen.
        session.getUI().getActions().forEach(a -> System.out.println("[console action] " + a));
        // The SVD file is loaded before any reset, so the printed values are those read at that
        // point.
        if (option(args, "--svd") != null) peripherals(session, option(args, "--svd"));
        if (args.contains("--reset")) {
          // The reset action is found by its class among the debug UI's actions; its absence is
          // reported, not thrown.
          final AnAction reset = session.getUI().getActions().stream().filter(McuResetAction.class::isInstance).findFirst().orElse(null);
          if (reset == null) System.out.println("no MCU reset action");
          else reset.actionPerformed(AnActionEvent.createFromDataContext("DebuggerToolbar", null, id -> CommonDataKeys.PROJECT.is(id) ? project : null));
          // Waits for the reset's command, then for the step it posts.
          for (int i = 0; i < 2; i++) ((CidrDebugProcess)session.getDebugProcess()).postCommand((CidrDebugProcess.DebuggerCommand)d -> {}).get();
        }
        // With a display, the debug window stays until it is closed.
        flush();
        while (windowsShown()) Thread.sleep(200);
        // Stops the debug session once no window is showing; for a plain run the process has
        // already ended on its own.
        session.stop();
      }
    }
    catch (RuntimeConfigurationException e) { Messages.showErrorDialog(project, e.getMessage(), e.getTitle()); }
    catch (ExecutionException e) { Messages.showErrorDialog(project, e.getMessage(), (executor instanceof DefaultDebugExecutor ? "Debug" : "Run") + " failed"); }
    catch (ProcessCanceledException e) { System.out.println("cancelled"); }
    // Also reached after the three handled exceptions, so the project is closed in those cases;
    // any other exception skips this line.
    ProjectUtil.closeAndDispose(project);
  }

  /** debug --svd: loads the file with the Peripherals tab's button and prints the tab's tree with the values. */
  private static void peripherals(XDebugSession session, String svdFile) {
    // The tab is found by its display name; orElseThrow fails when the debug UI has no such tab.
    final JComponent tab = Arrays.stream(session.getUI().getContents()).filter(c -> c.getDisplayName().equals("Peripherals"))
      .findFirst().orElseThrow().getComponent();
    // The chosen file's absolute path is stored under this system property before the button is
    // clicked.
    System.setProperty("ide.file.chooser.answer", new File(svdFile).getAbsolutePath());
    // The click happens on the event thread, and this call waits for it; the first button found in
    // the tab is the one clicked.
    ApplicationManager.getApplication().invokeAndWait(() -> find(tab, AbstractButton.class).doClick());
    // The load's reads were posted before this command, their repaints before the printing.
    ((CidrDebugProcess)session.getDebugProcess()).postCommand((CidrDebugProcess.DebuggerCommand)d -> {}).join();
    // The first tree in the tab holds the loaded files.
    final JTree tree = find(tab, JTree.class);
    ApplicationManager.getApplication().invokeAndWait(() -> {
      // getRowCount is read again on each pass, so rows that appear through expansion are expanded
      // too, and the whole tree opens in one loop.
      for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
      // The depth is the path length minus two, for the hidden root and the row itself. A file row
      // has count 2 and no indent; a register row has count 4 and four spaces.
      for (int row = 0; row < tree.getRowCount(); row++) System.out.println("  ".repeat(tree.getPathForRow(row).getPathCount() - 2) + tree.getPathForRow(row).getLastPathComponent());
    });
  }

  /** The first component of the type in the hierarchy. */
  private static <T> T find(Component component, Class<T> type) {
    // Preorder search: the component itself, then each child's subtree in order; null when nothing
    // matches.
    if (type.isInstance(component)) return type.cast(component);
    // The cast expects each component to be a Container, as every JComponent is; one without
    // children ends its branch.
    for (Component child : ((Container)component).getComponents()) {
      final T found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }

  /** edit: the configuration's form; OK (always, without a display) applies it and prints the XML it writes. */
  @SuppressWarnings("unchecked")
  private static void edit(List<String> args) throws Exception {
    final File file = new File(args.get(0)).getAbsoluteFile();
    final Project project = ProjectUtil.openOrImport(file.getParent(), null, false);
    final Element element = new SAXBuilder().build(file).getRootElement();
    final RunConfiguration configuration = configuration(project, element);
    // The cast expects the configuration's editor to accept RunConfiguration.
    final SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>)configuration.getConfigurationEditor();
    // Fills the form from the configuration just read.
    editor.resetFrom(configuration);
    // A one-element array lets the dialog's lambda set the answer. It starts as OK, so a headless
    // run applies at once.
    final int[] answer = {JOptionPane.OK_OPTION};
    if (!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(
      null, editor.getComponent(), configuration.getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
    // Cancel, or closing the dialog, applies and prints nothing.
    if (answer[0] == JOptionPane.OK_OPTION) {
      editor.applyTo(configuration);
      // The type comes from the input file and the name from the configuration after editing, so
      // the output has the shape that configuration reads back.
      final Element written = new Element("configuration").setAttribute("type", element.getAttributeValue("type")).setAttribute("name", configuration.getName());
      // Adds the configuration's settings to the new element.
      configuration.writeExternal(written);
      System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(written));
    }
    ProjectUtil.closeAndDispose(project);
  }

  private static void flush() {
    // Each empty invokeAndWait returns only after the event-thread work queued ahead of it has
    // run. Three in a row also let work posted by that work run, for two further rounds.
    for (int i = 0; i < 3; i++) ApplicationManager.getApplication().invokeAndWait(() -> {});
  }

  /**
   * True while any window is showing; without a display no window can show, so it is false.
   */
  private static boolean windowsShown() { return Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing); }
}
