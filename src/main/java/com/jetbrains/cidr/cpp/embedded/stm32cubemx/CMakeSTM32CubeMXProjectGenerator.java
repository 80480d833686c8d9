/*
 * Lets the new-project wizard create a CMake project through STM32CubeMX. validate checks, in
 * order, that the configured STM32CubeMX location exists and that the base path is plain ASCII
 * with no whitespace, and only then defers to the parent checks. After the project is created,
 * generateProject looks for an .ioc file in the module's content root. If there is none, a modal,
 * cancellable task writes a temporary command script, runs STM32CubeMX on it quietly, tells
 * CubeMXManager to recheck, and opens the new .ioc file in an editor. createStep supplies the
 * wizard step that reports whether STM32CubeMX can be found.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep;
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.util.io.IOUtil;
import com.jetbrains.cidr.cpp.cmake.projectWizard.generators.CLionProjectGenerator;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.EmbeddedSettingsState;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;

import icons.CLionEmbeddedIcons;

import java.io.File;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CMakeSTM32CubeMXProjectGenerator<T> extends CLionProjectGenerator<T>
  implements CustomStepProjectGenerator<T> {

  private static final Logger LOG = Logger.getInstance(CMakeSTM32CubeMXProjectGenerator.class);

  @SuppressWarnings("HardCodedStringLiteral")
  @NonNls public static final String EMBEDDED_PROJECTS_GROUP_NAME = "Embedded";
  /**
   * Resolved through the bundle on each get call, so the localized text is read only when the
   * group name is shown.
   */
  public static final Supplier<@Nls String> EMBEDDED_PROJECTS_GROUP_DISPLAY_NAME = EmbeddedBundle.messagePointer("embedded.display.name");

  @NotNull
  @Override
  public ValidationResult validate(@NotNull String baseDirPath) {
    // The tool check comes first, so a missing STM32CubeMX is reported even when the path is also
    // bad.
    final ValidationResult stm32CubeMxValidation = validateStm32CubeMx();
    if (!stm32CubeMxValidation.isOk()) return stm32CubeMxValidation;
    // Rejects any path with a non-ASCII character or whitespace; for example "/home/u/my proj"
    // fails on the space before the parent checks run.
    if (!IOUtil.isAscii(baseDirPath) || StringUtil.containsWhitespaces(baseDirPath)) {
      return new ValidationResult(EmbeddedBundle.message("validation.intl.characters"));
    }
    return super.validate(baseDirPath);
  }

  @NotNull
  static ValidationResult validateStm32CubeMx() {
    // The path comes from the application-level embedded settings, and only its existence on disk
    // is checked; nothing here tells whether it is a runnable file.
    final EmbeddedSettingsState settings = ApplicationManager.getApplication().getComponent(EmbeddedSettingsState.class);
    if (!new File(settings.stm32CubeMXLocation).exists()) {
      return new ValidationResult(EmbeddedBundle.message("stm32cubemx.is.not.found"));
    }
    return ValidationResult.OK;
  }

  @Override
  @NotNull
  public String getGroupName() {
    return EMBEDDED_PROJECTS_GROUP_NAME;
  }

  @NotNull
  @Override
  public @Nls String getGroupDisplayName() {
    return EMBEDDED_PROJECTS_GROUP_DISPLAY_NAME.get();
  }

  @Override
  public void generateProject(@NotNull final Project project,
                              @NotNull final VirtualFile baseDir,
                              @NotNull final T settings,
                              @NotNull final Module module) {
    // requireNonNull throws a NullPointerException if no root directory is found for the module.
    final VirtualFile contentRoot = Objects.requireNonNull(ConvertProjectAction.getRootDir(Stream.of(module)));
    final VirtualFile iocFile = CubeMXManager.findIocFile(contentRoot, true);

    // When an .ioc file already exists, generation is skipped entirely and nothing is opened.
    if (iocFile == null) {
      // The task has no project, a localized title, and can be cancelled (the true argument);
      // queue starts it under a modal progress dialog.
      new Task.Modal(null, EmbeddedBundle.message("stm32.cube.mx.project.generation"), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          final VirtualFile f = generateIocFile(indicator, contentRoot, project);
          // Null means the run failed, was not possible, or wrote no .ioc file, so no editor is
          // opened.
          if (f == null) return;
          final OpenFileDescriptor descriptor = new OpenFileDescriptor(project, f);
          // run executes off the UI thread, so opening the editor is posted back to the UI thread.
          ApplicationManager.getApplication().invokeLater(
            () -> FileEditorManager.getInstance(project).openEditor(descriptor, true)
          );
        }
      }.queue();
    }
  }

  @Nullable
  private static VirtualFile generateIocFile(@NotNull ProgressIndicator indicator,
                                             VirtualFile contentRoot,
                                             @NotNull Project project) {
    indicator.setText(EmbeddedBundle.message("stm32.cube.mx.project.generation.writing.temp.script"));
    File scriptFile = null;
    try {
      // Marked for deletion on exit as a backup; the finally block deletes it sooner.
      scriptFile = FileUtil.createTempFile("stm32cube-init", ".txt", true);
      final String projectName = contentRoot.getName();
      //noinspection HardCodedStringLiteral
      final String script = String.format(
        "load STM32F030F4Px%n" +
        "project toolchain SW4STM32%n" +
        "project generateunderroot 1%n" +
        "project name %s%n" +
        "project path %s%n" +
        "project save project settings%n" +
        "exit%n",
        projectName, contentRoot.getParent().getPath());
      FileUtil.writeToFile(scriptFile, script);
      indicator.setText(EmbeddedBundle.message("stm32.cube.mx.project.generation.running"));
      final GeneralCommandLine cl = RunStm32CubeMXAction.createJavaCommandLine(null);
      // When no Java command line can be built, the method returns null without showing an error.
      if (cl == null) return null;
      //noinspection HardCodedStringLiteral
      cl.withParameters("-q", scriptFile.getAbsolutePath());
      final CapturingProcessHandler handler = new CapturingProcessHandler(cl);
      // Blocks until STM32CubeMX exits, and the indicator's cancel button can stop the process.
      final ProcessOutput output = handler.runProcessWithProgressIndicator(indicator);
      // A non-zero exit is logged with stdout and stderr attached, unless the user cancelled.
      // Execution still goes on to look for the .ioc file.
      if (output.getExitCode() != 0 && !output.isCancelled()) {
        //noinspection HardCodedStringLiteral
        LOG.error("STM32CubeMX failed with code: " + output.getExitCode(),
                  new Attachment("stdout", output.getStdout()),
                  new Attachment("stderr", output.getStderr()));
      }
      // Lets the manager and its listeners, such as open .ioc editors, pick up the newly written
      // files.
      CubeMXManager.getInstance(project).notifyPossibleCubeMXChanges();
      //noinspection HardCodedStringLiteral
      return VfsUtil.refreshAndFindChild(contentRoot, projectName + ".ioc");
    }
    catch (Throwable t) {
      // Any Throwable, including an I/O error while writing the script, becomes an error dialog,
      // and the method then returns null.
      EmbeddedMessages.showErrorMessage(project,
                                        EmbeddedBundle.message("stm32cubemx1"),
                                        EmbeddedBundle.message("stm32.cube.mx.project.cant.generate", t.getLocalizedMessage()));
    }
    finally {
      if (scriptFile != null) {
        // The result of delete is ignored, so a failed delete leaves the temp file until exit.
        scriptFile.delete();
      }
    }
    return null;
  }

  @Override
  @NotNull
  public String getName() {
    return "STM32CubeMX";
  }

  @Override
  @Nullable
  @SuppressWarnings("DialogTitleCapitalization")

  public Icon getLogo() {
    return CLionEmbeddedIcons.STM32CubeMX;
  }

  @Override
  public AbstractActionWithPanel createStep(DirectoryProjectGenerator<T> projectGenerator,
                                            AbstractNewProjectStep.AbstractCallback<T> callback) {
    return new CMakeSTM32CubeMXProjectSettingsStep<>(projectGenerator, callback);
  }
}
