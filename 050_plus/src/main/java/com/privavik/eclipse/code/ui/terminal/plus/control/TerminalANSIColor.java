/*
 * Lists the sixteen ANSI palette entries and the default foreground and background, each with a
 * default color string. StyleManager reads the constants flagged ansi, in declaration order, into
 * palette slots 0-15, and looks up each constant's name as its preference key.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control;

public enum TerminalANSIColor {
    BLACK("#FFFFFF", true),
    RED("#BF4040", true),
    GREEN("#008000", true),
    YELLOW("#999900", true),
    BLUE("#4E7597", true),
    MAGENTA("#8E639C", true),
    CYAN("#5BA49B", true),
    WHITE("#0f0f0a", true),

    BRIGHT_BLACK("#1D1F21", true),
    BRIGHT_RED("#862D2D", true),
    BRIGHT_GREEN("#446600", true),
    BRIGHT_YELLOW("#808000", true),
    BRIGHT_BLUE("#344E65", true),
    BIRHGT_MAGENTA("#47324E", true),
    BRIGHT_CYAN("#3F736C", true),
    BRIGHT_WHITE("#2e2e1f", true),

    FOREGROUND("#232529", false), // dark gray
    BACKGROUND("#FFFFFF", false); // white

    private String color;
    private boolean ansi;

    TerminalANSIColor(String color, boolean ansi) {
        this.color = color;
        this.ansi = ansi;
    }

    public String getColor() {
        return this.color;
    }

    public boolean isAnsi() {
        return this.ansi;
    }
};
