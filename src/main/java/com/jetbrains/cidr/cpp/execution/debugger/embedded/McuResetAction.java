/*
 * Toolbar action that resets the target MCU during a debug session by sending the configured reset
 * command to the GDB console. If the target is then suspended, it steps once. The debug process is
 * fetched from the supplier on every invocation, and the action does nothing when the supplier
 * returns null.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;

import icons.CLionEmbeddedIcons;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class McuResetAction extends AnAction implements DumbAware {

    private final String myResetCommand;
    public final Supplier<CidrDebugProcess> myDebugProcess;

    public McuResetAction(@NotNull final Supplier<CidrDebugProcess> debugProcess,
                          final String resetCommand) {
        super(EmbeddedBundle.messagePointer("mcu.reset.action.title"),
                EmbeddedBundle.messagePointer("mcu.reset.action.description"),
                CLionEmbeddedIcons.ResetMcu);
        myDebugProcess = debugProcess;
        myResetCommand = resetCommand;
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
        final CidrDebugProcess debugProcess = myDebugProcess.get();
        if (debugProcess != null) {
            // Work is queued on the debug process's command queue; the cast requires a GDB driver
            // and throws ClassCastException for any other driver.
            debugProcess.postCommand(driver -> {
                ((GDBDriver)driver).interruptAndExecuteConsole(myResetCommand);
                // Queued from inside the first command so it runs after the reset command, and
                // sees the target state the reset left behind.
                debugProcess.postCommand(nextDriver -> {
                    if (nextDriver.getState() == DebuggerDriver.TargetState.SUSPENDED) {
                        // Steps only when the reset left the target suspended; a running target is
                        // left running.
                        nextDriver.stepInto(true, true);
                    }
                });
            });
        }
    }
}
