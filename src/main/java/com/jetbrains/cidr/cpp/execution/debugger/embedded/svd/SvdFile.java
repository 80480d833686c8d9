/*
 * Root node of the SVD tree for one loaded file, holding its display name and location. Its id and
 * toString both return the name. Children start as an empty list until setChildren stores the
 * given list as is.
 */
package com.jetbrains.cidr.cpp.execution.debugger.embedded.svd;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SvdFile implements SvdNode<SvdNodeBase<?>> {
    private final String myName;
    private final String myLocation;
    private List<SvdNodeBase<?>> children = Collections.emptyList();

    public SvdFile(@NotNull String name, @NotNull String location) {
        myName = name;
        myLocation = location;
    }
    @Override
    public String toString() {
        return getName();
    }

    @Override
    @NotNull
    public String getName() {
        return myName;
    }

    @Override
    @NotNull
    public List<SvdNodeBase<?>> getChildren() {
        return children;
    }

    public void setChildren(@NotNull List<SvdNodeBase<?>> children) {
        this.children = children;
    }

    @Override
    @NotNull
    public String getId() {
        return getName();
    }

    @NotNull
    public String getLocation() {
        return myLocation;
    }
}
