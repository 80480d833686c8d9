/*
 * Launches the STM32CubeMX utility as an external process on a file of the CubeMX file type, and
 * blocks a second launch for that file while the first is still running. update hides the action
 * unless the event's virtual file has that type, and disables it while a live handler is stored on
 * the file under IOC_EDITOR_PROCESS. openFile builds the command line from the configured
 * executable path and starts the process. It tells CubeMXManager the utility is running, stores
 * the handler on the file, and on termination reports it stopped and clears the handler.
 * createJavaCommandLine is a separate builder that runs the configured location as a jar through
 * the current JVM's java binary.
 */
package com.jetbrains.cidr.cpp.embedded.stm32cubemx;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.EmbeddedSettingsState;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedMessages;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunStm32CubeMXAction extends AnAction implements DumbAware {

    /**
     * Per-file user data key holding the handler of the CubeMX process started for that file; no
     * value or a terminated handler means the file is free to open again.
     */
    private static final Key<OSProcessHandler> IOC_EDITOR_PROCESS = Key.create("IOC_EDITOR_PROCESS");

    public void update(@NotNull AnActionEvent e) {
        final VirtualFile file = getIocFile(e);
        e.getPresentation().setVisible(file != null);
        // Visible for every CubeMX-type file, but enabled only when no process for that file is
        // still alive, so the same file is not opened twice at once.
        e.getPresentation().setEnabled(isEnabledForFile(file));
    }

    public static boolean isEnabledForFile(@Nullable final VirtualFile file) {

        if (file == null) return false;

        final OSProcessHandler handler = IOC_EDITOR_PROCESS.get(file);
        // A handler that is still stored but whose process has ended counts as free, so the result
        // does not depend on whether the termination callback has cleared the key yet.
        return (handler == null || handler.isProcessTerminated());
    }

    @Nullable
    private static VirtualFile getIocFile(@NotNull final AnActionEvent e) {

        final VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
        // Any missing selection or file of another type yields null, which makes update hide the
        // action.
        return file != null && FileTypeRegistry.getInstance().isFileOfType(file, CubeMXFileType.INSTANCE) ? file :
                null;
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
        final Project project = e.getProject();
        final VirtualFile file = getIocFile(e);
        openFile(project, file);
    }

    public static void openFile(@Nullable final Project project, @Nullable VirtualFile file) {

        // Rejects a null file and a file whose process is still running; past this line file is
        // non-null, as createCommandLine requires.
        if (!isEnabledForFile(file)) return;

        final GeneralCommandLine commandLine = createCommandLine(file);

        try {
            // Building the handler creates the OS process, so an invalid or missing executable
            // fails here and lands in the catch block below.
            final OSProcessHandler handler = new OSProcessHandler.Silent(commandLine) {
                @Override
                protected void onOSProcessTerminated(int exitCode) {
                    super.onOSProcessTerminated(exitCode);
                    if (project != null) {
                        CubeMXManager.getInstance(project).cubeUtilityStatus(false);
                    }
                    // Clearing the key on exit re-enables the action for this file.
                    IOC_EDITOR_PROCESS.set(file, null);
                }
            };

            if (project != null) {
                // The running status is set before output notification starts, and
                // onOSProcessTerminated sets it back to false.
                CubeMXManager.getInstance(project).cubeUtilityStatus(true);
            }

            handler.startNotify();

            // The handler is stored only after startNotify, so a process that exits very quickly
            // can leave a terminated handler here, which isEnabledForFile still treats as free.
            IOC_EDITOR_PROCESS.set(file, handler);

        } catch (Throwable e) {
            // Every failure, including a process that cannot start, becomes an error dialog
            // showing the exception's localized message.
            EmbeddedMessages.showErrorMessage(project, e.getLocalizedMessage(),
                    EmbeddedBundle.message("stm32cubemx2"));
        }
    }

    /**
     * Creates java command line to run STM32CubeMX.
     *
     * @param file may be null
     */
    @Nullable
    public static GeneralCommandLine createJavaCommandLine(@Nullable VirtualFile file) {

        // The java binary comes from the running JVM's home, e.g. a home of C:\jdk on Windows
        // gives C:\jdk\bin\java.exe.
        String javaExec = SystemProperties.getJavaHome() +
                (SystemInfo.isWindows ? "\\bin\\java.exe" : "/bin/java");

        final EmbeddedSettingsState state = ApplicationManager.getApplication().
                getComponent(EmbeddedSettingsState.class);
        String cubeLocation = state.stm32CubeMXLocation;

        // When the configured path does not exist, an error dialog is shown and null is returned,
        // so callers must handle a null command line.
        if (!new File(cubeLocation).exists()) {
            EmbeddedMessages.showErrorMessage(null,
                    EmbeddedBundle.message("stm32.cube.mx.project.generation.failure"),
                    EmbeddedBundle.message("stm32.cube.mx.is.not.found"));
            return null;
        }
        final GeneralCommandLine commandLine = new GeneralCommandLine().
                withExePath(javaExec).withParameters("-jar", cubeLocation);

        // With a file, the working directory is its parent and the file's absolute path is passed
        // after -jar and the jar path.
        if (file != null) {
            commandLine.withWorkDirectory(platformSpecificPath(file.getParent()));
            commandLine.withParameters(platformSpecificPath(file));
        }
        return commandLine;
    }

    /**
     * Runs the configured location directly as an executable without checking that it exists;
     * requireNonNull throws at once if the settings component is absent.
     */
    private static @NotNull GeneralCommandLine createCommandLine(@NotNull final VirtualFile file) {
        final EmbeddedSettingsState state = Objects.requireNonNull(ApplicationManager.getApplication().
                getComponent(EmbeddedSettingsState.class));
        return new GeneralCommandLine()
                .withWorkDirectory(platformSpecificPath(file.getParent()))
                .withExePath(state.stm32CubeMXLocation)
                .withParameters(platformSpecificPath(file));
    }

    /**
     * Converts the virtual file to a java.io.File and returns its absolute path for use as a
     * process argument or working directory.
     */
    private static @NotNull String platformSpecificPath(@NotNull final VirtualFile file) {
        return VfsUtilCore.virtualToIoFile(file).getAbsolutePath();
    }
}
