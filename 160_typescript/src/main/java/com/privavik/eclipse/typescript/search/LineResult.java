/*
 * Holds an immutable copy of the reference matches found on one source line; it serves as a leaf
 * in the search result tree.
 */
package com.privavik.eclipse.typescript.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public final class LineResult {

    private final ImmutableList<FindReferenceMatch> matches;

    public LineResult(Collection<FindReferenceMatch> matches) {
        // A null collection is rejected with NullPointerException.
        Preconditions.checkNotNull(matches);
        this.matches = ImmutableList.copyOf(matches);
    }

    public ImmutableList<FindReferenceMatch> getMatches() {
        return matches;
    }

}
