/*
 * Groups readable SVD registers into contiguous memory ranges so that each range is read with one
 * memory dump. loadFrom, or the create factory, fills myRanges. updateValues then marks every
 * register as collecting data and posts one dumpMemory command per range to the debug process.
 * Each result goes to the registers of that range, and the listener runs after the marking and
 * again after each range completes.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.svd;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.xdebugger.impl.ui.XDebuggerUIConstants;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import com.jetbrains.cidr.execution.debugger.memory.AddressRange;
import com.jetbrains.cidr.execution.debugger.memory.MemoryHunks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class SvdAddressCoalescer {
    /**
     * Each entry pairs an inclusive address range with the registers it covers. loadFrom only
     * appends and never clears, so loading twice keeps the old ranges.
     */
    protected final List<Pair<AddressRange, List<SvdRegister>>> myRanges = new ArrayList<>();

    /**
     * Registers are sorted by start address and swept once. A register starting at or before the
     * current range's end joins it and may extend it; otherwise the range is closed and a new one
     * begins. Example: 32-bit registers at 0x100 and 0x104 merge into 0x100..0x107, while one at
     * 0x110 starts a new range.
     */
    public void loadFrom(@NotNull Collection<SvdNode<?>> nodes) {
        final List<SvdRegister> registers = nodes.stream()
                .filter(SvdRegister.class::isInstance)
                .map(SvdRegister.class::cast)
                .filter(reg -> reg.getAccess().isReadable())
                .sorted(Comparator.comparing(SvdRegister::getAddress))
                .collect(Collectors.toList());
        // Without this return, the final add below would run with null bounds.
        if (registers.isEmpty()) {
            return;
        }
        Address coverageStart = null;
        Address coverageEnd = null;
        List<SvdRegister> rangeAccumulator = null;
        for (final SvdRegister register : registers) {
            final Address regEnd = register.getAddress().plus(calcSize(register));
            if (coverageStart == null) {
                coverageStart = register.getAddress();
                coverageEnd = regEnd;
                rangeAccumulator = new SmartList<>();
                rangeAccumulator.add(register);
            } else if (coverageStart.compareTo(register.getAddress()) <= 0 &&
                    coverageEnd.compareTo(register.getAddress()) >= 0) {
                rangeAccumulator.add(register);
                // the new register starts inside the current range
                if (coverageEnd.compareTo(regEnd) < 0) {
                    coverageEnd = regEnd;
                }
            } else if (coverageStart.compareTo(regEnd) <= 0 &&
                    coverageEnd.compareTo(regEnd) >= 0) {
                // the new register ends inside the current range
                rangeAccumulator.add(register);
                if (coverageStart.compareTo(register.getAddress()) < 0) {
                    coverageStart = register.getAddress();
                }
            } else {
                // The end is stored inclusive, hence minus one: bytes 0x100 up to an exclusive
                // 0x104 become 0x100..0x103.
                myRanges.add(Pair.create(new AddressRange(coverageStart, coverageEnd.minus(1)), rangeAccumulator));
                coverageStart = register.getAddress();
                coverageEnd = regEnd;
                rangeAccumulator = new SmartList<>();
                rangeAccumulator.add(register);
            }
        }
        myRanges.add(Pair.create(new AddressRange(coverageStart, coverageEnd.minus(1)), rangeAccumulator));
    }

    public static SvdAddressCoalescer create(@NotNull Collection<SvdNode<?>> nodes) {
        final SvdAddressCoalescer result = new SvdAddressCoalescer();
        result.loadFrom(nodes);
        return result;
    }

    /**
     * Rounds the bit size up to whole bytes, e.g. 12 bits gives (12+7)/8 = 2 and 32 bits gives 4.
     */
    private static int calcSize(SvdRegister register) {
        return (register.getBitSize() + 7) / 8;
    }

    public void updateValues(@NotNull CidrDebugProcess process, @NotNull Runnable updateListener) {
        for (final Pair<AddressRange, List<SvdRegister>> pair : myRanges) {
            for (final SvdRegister register : pair.getSecond()) {
                register.markNoValue(XDebuggerUIConstants.getCollectingDataMessage(), false);
            }
        }
        updateListener.run();
        for (final Pair<AddressRange, List<SvdRegister>> pair : myRanges) {
            @NotNull final AddressRange range = pair.first;
            process.postCommand((CidrDebugProcess.SuspendedDebuggerCommand<MemoryHunks>) driver -> driver.dumpMemory(range))
                    .whenComplete((memoryHunks, throwable) -> {
                        try {
                            for (SvdRegister register : pair.getSecond()) {
                                // Catching per register lets the rest of the range still update.
                                // The failing register shows the exception message and the error
                                // is logged.
                                try {
                                    register.processValue(memoryHunks, throwable);
                                } catch (Throwable e) {
                                    register.markNoValue(StringUtil.notNullize(e.getMessage()), true);
                                    Logger.getInstance(SvdAddressCoalescer.class).error(e);
                                }
                            }
                        } finally {
                            // Runs even when processing fails, so the view refreshes for every
                            // completed range.
                            updateListener.run();
                        }
                    });
        }
    }
}
