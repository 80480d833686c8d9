/*
 * Generic SVD tree node carrying an id, a name and a description, with a typed child list. The
 * list is empty until setChildren stores the given list as is, and toString returns the name for
 * display.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.svd;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SvdNodeBase<CHILD_TYPE extends SvdNode<?>> implements SvdNode<CHILD_TYPE> {
    private final String myDescription;
    private final String name;
    private final String myId;
    private List<CHILD_TYPE> children = Collections.emptyList();

    public SvdNodeBase(@NotNull String id, @NotNull String name, @NotNull String description) {
        // Interning lets nodes with equal ids share one String instance.
        myId = id.intern();
        this.name = name;
        myDescription = description;
    }

    @Override
    @NotNull
    public String getDescription() {
        return myDescription;
    }

    @Override
    @NotNull
    public List<CHILD_TYPE> getChildren() {
        return children;
    }

    public void setChildren(@NotNull List<CHILD_TYPE> children) {
        this.children = children;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public String toString() {
        return getName();
    }

    @Override
    @NotNull
    public String getId() {
        return myId;
    }
}
