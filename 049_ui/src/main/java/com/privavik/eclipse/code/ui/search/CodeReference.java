/*
 * Immutable record that links a source file and range to the target file and range it refers to.
 * CodeLensSearchQuery reads only the target half, turning the target range into offsets in the
 * target document.
 */
package com.privavik.eclipse.code.ui.search;

import com.privavik.eclipse.code.core.engine.model.Range;

import org.eclipse.core.resources.IFile;

/**
 * Reference to an item in a code lens.
 */
public class CodeReference {

    /**
     * The source file and range are stored and exposed but are not read by the search query.
     */
    private final IFile source;
    private final Range sourceRange;
    private final IFile targetResource;
    /**
     * Line numbers in this range are used as zero-based document lines, and columns as offsets
     * within the line.
     */
    private final Range targetRange;

    public CodeReference(IFile source, Range sourceRange,
            IFile targetResource, Range targetRange) {
        this.source = source;
        this.sourceRange = sourceRange;
        this.targetResource = targetResource;
        this.targetRange = targetRange;
    }

    /**
     * @return the source
     */
    public IFile getSource() {
        return source;
    }

    /**
     * @return the sourceRange
     */
    public Range getSourceRange() {
        return sourceRange;
    }

    /**
     * @return the targetResource
     */
    public IFile getTargetResource() {
        return targetResource;
    }

    /**
     * @return the targetRange
     */
    public Range getTargetRange() {
        return targetRange;
    }

}
