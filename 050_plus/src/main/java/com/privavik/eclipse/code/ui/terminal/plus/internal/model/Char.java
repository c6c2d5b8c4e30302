/*
 * Immutable terminal cell holding one character with its foreground, background and underline
 * style, copied from a LineReady segment or given directly.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal.model;

import com.privavik.eclipse.code.core.engine.model.LineReady;

public class Char {

    private final int fg;
    private final int bg;
    private final boolean underlined;
    private final char character;

    public Char(LineReady ready, char character) {
        this(ready.getFg(), ready.getBg(), ready.isUnderlined(), character);
    }

    public Char( int fg, int bg, boolean underlined, char character ) {
        this.fg = fg;
        this.bg = bg;
        this.underlined = underlined;
        this.character = character;
    }

    public int getFg() {
        return fg;
    }

    public int getBg() {
        return bg;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public char getCharacter() {
        return character;
    }

    /**
     * Compares style only, not the character, so Line can merge differently lettered cells with
     * the same colors into one segment.
     */
    public boolean isSameBlock( Char other ) {
        return fg == other.fg && bg == other.bg && underlined == other.underlined;
    }

    @Override
    public String toString() {
        return String.valueOf(character);
    }
}
