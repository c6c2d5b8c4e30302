/*
 * Records a file to validate, the pattern chosen for it and how long validation took; entries are
 * equal when their files are equal.
 */
package com.privavik.eclipse.code.core.problem;

import com.google.common.base.Objects;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;

public class ValidationEntry {

    private IFile file;

    private ValidationPattern pattern;

    private long startTime;

    private long duration;

    public ValidationEntry(IFile file, ValidationPattern pattern) {
        this.file = file;
        this.pattern = pattern;
    }

    public IFile getFile() {
        return this.file;
    }

    public ValidationPattern getPattern() {
        return this.pattern;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Call setStartTime first, with the same nanosecond clock; e.g. start 1,000,000 and end
     * 3,500,000 give 2 ms, with the fraction dropped.
     */
    public void setEndTime(long endTime) {
        duration =  TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(file.getFullPath().toString());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ValidationEntry ? ((ValidationEntry) obj).getFile().equals(this.file) : false;
    }

}
