/*
 * Settings page for the OpenOCD and STM32CubeMX tool paths, binding an EmbeddedSettingsPanel to
 * the application-level EmbeddedSettingsState. The static initializer picks per-OS defaults and
 * starts a search for openocd on the PATH on a pooled thread. getPathOcdLocation waits up to 300
 * ms for that search and otherwise falls back to the default. createComponent must run before
 * reset, isModified and apply, since they read the panel; disposeUIResources drops it again. Paths
 * are trimmed on save and compared ignoring surrounding whitespace.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.cpp.execution.debugger.embedded.ui.EmbeddedSettingsPanel;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmbeddedSettingsConfigurable implements SearchableConfigurable {
    protected static String DEFAULT_OPENOCD_LOCATION;//OCD utility path provided by default during first installation
    protected static String DEFAULT_STM32CUBEMX_LOCATION;//Cube utility path provided by default during first installation
    /**
     * Completes with the absolute path of openocd found on the PATH, or with
     * DEFAULT_OPENOCD_LOCATION when none is found.
     */
    protected static final @NotNull Future<String> PATH_OPENOCD_LOCATION;//Path to OCD utility

    public static @NotNull String getPathOcdLocation() {
        try {
            // A timeout, interruption or lookup failure returns the default, so a caller waits at
            // most about 300 ms.
            return PATH_OPENOCD_LOCATION.get(300, TimeUnit.MILLISECONDS);
        } catch (Throwable ignored) {
            return DEFAULT_OPENOCD_LOCATION;
        }
    }

    static {
        // On Windows and macOS the OpenOCD default is the user home directory; on other systems
        // the CubeMX default is the user home directory.
        if (SystemInfo.isWindows) {
            DEFAULT_STM32CUBEMX_LOCATION= "C:\\Program Files\\STMicroelectronics\\STM32Cube\\STM32CubeMX" +
                    "\\STM32CubeMX.exe";
            DEFAULT_OPENOCD_LOCATION = SystemProperties.getUserHome();
        } else if (SystemInfo.isMac) {
            DEFAULT_STM32CUBEMX_LOCATION = "/Applications/STMicroelectronics/STM32CubeMX.app/Contents/Resources/STM32CubeMX";
            DEFAULT_OPENOCD_LOCATION = SystemProperties.getUserHome();
        } else {
            DEFAULT_OPENOCD_LOCATION = "/usr/bin/openocd";
            DEFAULT_STM32CUBEMX_LOCATION = SystemProperties.getUserHome();
        }

        // The search runs once, when this class is initialized, and its result is read only
        // through getPathOcdLocation.
        PATH_OPENOCD_LOCATION = ApplicationManager.getApplication().executeOnPooledThread(
                () -> findExecutableInPath("openocd", DEFAULT_OPENOCD_LOCATION));
    }

    @Override
    public @NotNull
    String getId() {
        return "com.jetbrains.cidr.embedded.config";
    }

    /**
     * Null until createComponent and again after disposeUIResources.
     */
    private EmbeddedSettingsPanel panel = null;

    @Override
    public String getDisplayName() {
        return IdeBundle.message("configurable.EmbeddedSettingsConfigurable.display.name");
    }

    @Override
    public boolean isModified() {
        EmbeddedSettingsState state = getState();
        // A missing state component is reported as modified; apply then does nothing for it.
        if (state == null) return true;
        // Comparison ignores surrounding whitespace, e.g. " /usr/bin/openocd " equals a stored
        // "/usr/bin/openocd", so whitespace-only edits do not count as changes.
        return !StringUtil.equalsTrimWhitespaces(panel.getOpenOcdLocation().getText(), state.openOcdLocation) ||
                !StringUtil.equalsTrimWhitespaces(panel.getStm32CubeMXLocation().getText().trim(),
                        state.stm32CubeMXLocation);
    }

    /**
     *  Returns the application-level embedded settings state
     */
    public static EmbeddedSettingsState getState() {
        return ApplicationManager.getApplication().
                getComponent(EmbeddedSettingsState.class);
    }

    @Override
    public void apply() {
        final EmbeddedSettingsState state = getState();
        if (null != state) {
            // Trimming here matches the whitespace-insensitive comparison in isModified, so saved
            // values compare equal right after apply.
            state.openOcdLocation = panel.getOpenOcdLocation().getText().trim();
            state.stm32CubeMXLocation = panel.getStm32CubeMXLocation().getText().trim();
        }
    }

    @Override
    public void disposeUIResources() {
        panel = null;
    }

    @Override
    public @Nullable JComponent createComponent() {
        panel = new EmbeddedSettingsPanel();
        return panel;
    }

    @Override
    public void reset() {
        // Unlike apply, which skips a missing state, reset throws if the component is absent.
        EmbeddedSettingsState state = Objects.requireNonNull(ApplicationManager.getApplication().
                getComponent(EmbeddedSettingsState.class));
        panel.getOpenOcdLocation().setText(state.openOcdLocation);
        panel.getStm32CubeMXLocation().setText(state.stm32CubeMXLocation);
    }

    @Contract("_, !null -> !null")
    private static @Nullable String findExecutableInPath(@NotNull String name, String defaultPath) {
        if (SystemInfo.isWindows) {
            return PathEnvironmentVariableUtil.findExecutableInWindowsPath(name, defaultPath);
        } else {
            final File file = PathEnvironmentVariableUtil.findInPath(name);
            return file == null ? defaultPath :
                    file.getAbsolutePath();
        }
    }

    @Override
    public @Nullable String getHelpTopic() {
        return "settings.embeddedtools";
    }
}
