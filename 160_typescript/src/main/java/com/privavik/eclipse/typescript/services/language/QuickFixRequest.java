package com.privavik.eclipse.typescript.services.language;

import com.privavik.eclipse.typescript.EclipseResources;

import org.eclipse.core.resources.IFile;

/**
 * A request for the quick fixes of one type over a range of a file.
 */
public final class QuickFixRequest {

    private final String fileName;
    private int start;
    private int end;
    private final String type;

    public QuickFixRequest(IFile file, int start, int end, String type) {
        this.fileName = EclipseResources.getFileName(file);
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getType() {
        return this.type;
    }
}
