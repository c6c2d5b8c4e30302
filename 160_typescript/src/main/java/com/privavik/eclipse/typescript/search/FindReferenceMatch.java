package com.privavik.eclipse.typescript.search;

import com.privavik.eclipse.typescript.services.language.ReferenceEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.ui.text.Match;

/**
 * A reference that Find References found: the file is the match's element, the span of the name
 * its offset and length. Matches order by offset, the order of a line's references.
 */
public final class FindReferenceMatch extends Match implements Comparable<FindReferenceMatch> {

    private final ReferenceEntry reference;

    public FindReferenceMatch(IFile file, ReferenceEntry reference) {
        super(file, reference.getTextSpan().getStart(), reference.getTextSpan().getLength());
        this.reference = reference;
    }

    public ReferenceEntry getReference() {
        return this.reference;
    }

    @Override
    public int compareTo(FindReferenceMatch other) {
        return Integer.compare(getOffset(), other.getOffset());
    }
}
