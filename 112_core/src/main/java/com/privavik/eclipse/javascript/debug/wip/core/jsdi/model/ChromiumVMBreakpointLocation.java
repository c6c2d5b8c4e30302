package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import org.chromium.sdk.Breakpoint;

/**
 * Represents a breakpoint location: its target, line and column
 * 
 */
public class ChromiumVMBreakpointLocation {

    private long line;

    private long column;

    private Breakpoint.Target target;

    public ChromiumVMBreakpointLocation(Breakpoint.Target target, long line,
            long column) {
        this.target = target;
        this.line = line;
        this.column = column;
    }

    /**
     * @return the column
     */
    public long getColumn() {
        return column;
    }

    /**
     * @return the line
     */
    public long getLine() {
        return line;
    }

    /**
     * @return the target
     */
    public Breakpoint.Target getTarget() {
        return target;
    }
}
