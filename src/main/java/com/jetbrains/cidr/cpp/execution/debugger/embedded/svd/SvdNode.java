package com.jetbrains.cidr.cpp.execution.debugger.embedded.svd;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A node of the peripheral tree: an SVD file, a peripheral or a register.
 */
public interface SvdNode<CHILD extends SvdNode<?>> {
    @NotNull
    String getName();

    @NotNull
    String getId();

    /**
     * Empty for a register; the tree shows a node without children as a leaf.
     */
    @NotNull
    List<CHILD> getChildren();

    @NotNull
    default String getDescription() {
        // Nodes with no description show none.
        return "";
    }
}
