/*
 * Persists the OpenOCD and STM32CubeMX paths as application settings in embedded-support.xml, with
 * values kept separate per operating system. Both fields start from the defaults in
 * EmbeddedSettingsConfigurable, and loadState copies both stored values over them. When nothing
 * was stored, noStateLoaded replaces only the OpenOCD path with the result of the PATH lookup.
 * equals and hashCode are built from both paths.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

@State(name = "EmbeddedDevelopment",
        storages = {@Storage(value= "embedded-support.xml", roamingType = RoamingType.PER_OS)})
public class EmbeddedSettingsState implements PersistentStateComponent<EmbeddedSettingsState> {

    @NotNull
    @NlsSafe
    public String openOcdLocation = EmbeddedSettingsConfigurable.DEFAULT_OPENOCD_LOCATION;
    @NotNull
    @NlsSafe
    public String stm32CubeMXLocation = EmbeddedSettingsConfigurable.DEFAULT_STM32CUBEMX_LOCATION;

    @Override
    public @NotNull
    EmbeddedSettingsState getState() {
        // Returns itself, so the public fields are what gets serialized.
        return this;
    }

    @Override
    public void loadState(@NotNull EmbeddedSettingsState state) {
        openOcdLocation = state.openOcdLocation;
        stm32CubeMXLocation = state.stm32CubeMXLocation;
    }

    @Override
    public void noStateLoaded() {
        // May block up to about 300 ms for the PATH lookup; the CubeMX path keeps its field
        // default.
        openOcdLocation = EmbeddedSettingsConfigurable.getPathOcdLocation();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EmbeddedSettingsState that = (EmbeddedSettingsState) o;

        return (openOcdLocation.equals(that.openOcdLocation) &&
                stm32CubeMXLocation.equals(that.stm32CubeMXLocation));
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal states hash equally.
        return 31 * openOcdLocation.hashCode() + stm32CubeMXLocation.hashCode();
    }
}
