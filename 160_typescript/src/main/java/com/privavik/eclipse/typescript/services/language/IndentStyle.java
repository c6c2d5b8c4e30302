package com.privavik.eclipse.typescript.services.language;

/**
 * How the formatter indents a new line.
 */
public enum IndentStyle {
    NONE, BLOCK, SMART
}
