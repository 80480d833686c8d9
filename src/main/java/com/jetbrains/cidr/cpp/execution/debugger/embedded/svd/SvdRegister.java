/*
 * Models one register of an SVD peripheral tree: address, width and access are fixed at
 * construction, while a value or a message is filled in later by processValue or markNoValue. Both
 * of those fields are volatile, so the tree's reads see the latest write. processValue turns a
 * memory dump into zero-padded hex text, and toString joins the name, the address and that text
 * for display.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.svd;

import com.jetbrains.cidr.cpp.embedded.EmbeddedBundle;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import com.jetbrains.cidr.execution.debugger.memory.MemoryHunk;
import com.jetbrains.cidr.execution.debugger.memory.MemoryHunks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A peripheral's register and its last value, or why it has none.
 */
public class SvdRegister extends SvdNodeBase<SvdNode<?>> {
    /**
     * Access modes of a register; only WRITE_ONLY and WRITE_ONCE count as unreadable.
     */
    public enum Access {
        READ_ONLY, WRITE_ONLY, READ_WRITE, WRITE_ONCE, READ_WRITE_ONCE;

        public boolean isReadable() {
            return this != WRITE_ONLY && this != WRITE_ONCE;
        }
    }

    private final Address myAddress;
    private final int myBitSize;
    private final Access myAccess;
    // Set on the debugger thread, read by the tree.
    private volatile String myValue;
    private volatile boolean myError;

    public SvdRegister(@NotNull String id, @NotNull String name, @NotNull String description,
                       @NotNull Address address, int bitSize, @NotNull Access access) {
        super(id, name, description);
        myAddress = address;
        myBitSize = bitSize;
        myAccess = access;
    }

    @NotNull
    public Address getAddress() {
        return myAddress;
    }

    public int getBitSize() {
        return myBitSize;
    }

    @NotNull
    public Access getAccess() {
        return myAccess;
    }

    // A write-only register is never read, so it shows no value.
    @Override
    @NotNull
    public String toString() {
        // Three forms: nothing after the address while no value is set, the message in brackets
        // when myError is set, and " = " with the text otherwise.
        return getName() + " @ " + myAddress + (myValue == null ? "" : myError ? " [" + myValue + "]" : " = " + myValue);
    }

    /**
     * Stores a message in place of a value; passing false for error shows it like a value, after "
     * = ".
     */
    public void markNoValue(@NotNull String message, boolean error) {
        myValue = message;
        myError = error;
    }

    /**
     * Shows its bytes from the dump, little-endian (78 56 34 12 is 0x12345678), or the error.
     */
    public void processValue(@Nullable MemoryHunks hunks, @Nullable Throwable error) {
        if (error != null) {
            markNoValue(String.valueOf(error.getMessage()), true);
            return;
        }
        // Bytes to read, rounded up: 12 bits need 2 bytes, 32 bits need 4.
        final int size = (myBitSize + 7) / 8;
        for (final MemoryHunk hunk : hunks) {
            // The register's byte position in this hunk; a hunk starting after the address gives a
            // negative offset and is passed over.
            final long offset = myAddress.getUnsignedLong() - hunk.range.getStart().getUnsignedLong();
            if (offset >= 0 && offset + size <= hunk.bytes.length) {
                long value = 0;
                // Reads from the highest byte down so the first byte ends lowest: bytes 34 12 give
                // 0x1234.
                for (int i = size - 1; i >= 0; i--) {
                    value = value << 8 | hunk.bytes[(int) offset + i] & 0xFF;
                }
                // bits past its size are not its own
                value &= myBitSize < 64 ? (1L << myBitSize) - 1 : -1;
                // One hex digit per started nibble: with 12 bits, 0x1234 is masked to 0x234 and
                // printed with the format 0x%03x as 0x234.
                myValue = String.format("0x%0" + (myBitSize + 3) / 4 + "x", value);
                myError = false;
                return;
            }
        }
        // Reached when no hunk holds every byte of the register.
        markNoValue(EmbeddedBundle.message("svd.value.not.read", myAddress), true);
    }
}
