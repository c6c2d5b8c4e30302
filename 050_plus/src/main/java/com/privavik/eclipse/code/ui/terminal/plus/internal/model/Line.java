/*
 * Keeps one terminal row as a sparse, column-ordered map of styled cells. mergeSegments writes
 * incoming segments into that map, and getSegments rebuilds styled runs from it. Both are
 * synchronized on the line, so writes and reads do not interleave. Equality, hashing and ordering
 * use only the row number.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal.model;

import com.privavik.eclipse.code.core.engine.model.LineReady;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Line implements Comparable<Line> {

    private final int row;

    /**
     * Keyed by column; blank cells are absent rather than stored as spaces.
     */
    private NavigableMap<Integer, Char> chars = new TreeMap<>();

    public Line(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public synchronized List<LineReady> getSegments() {
        return getLineSegments();
    }

    /**
     * Later segments overwrite earlier cells at the same columns. A space deletes the cell instead
     * of storing it: text "a b" at offset 5 puts 'a' at 5, removes 6 and puts 'b' at 7.
     */
    public synchronized void mergeSegments(List<LineReady> segments) {
        for (LineReady ready : segments) {
            int offset = ready.getRange()[0];

            for (int i = 0; i < ready.getText().length(); i++) {
                char ch = ready.getText().charAt(i);

                if (ch == ' ') {
                    chars.remove(offset++);
                } else {
                    Char c = new Char(ready, ch);
                    chars.put(offset++, c);
                }
            }
        }
    }

    /**
     * Walks every column from the first to the last stored key, so returns null when empty. Gaps
     * inside the span are written as spaces into the current segment. A new segment starts only at
     * a stored cell whose style differs from the last stored cell, so a gap never splits a run by
     * itself. Example: red 'a' at 2, nothing at 3, red 'b' at 4 gives one segment "a b" over
     * [2,4].
     */
    private List<LineReady> getLineSegments() {
        if (chars == null || chars.isEmpty())
            return null;

        List<LineReady> segments = new ArrayList<>();
        LineReady currentSegment = null;
        Char lch = null;

        for (int i = chars.firstKey(); i <= chars.lastKey(); i++) {
            Char ch = chars.get(i);

            // The first iteration always hits a stored cell because it begins at firstKey, so ch
            // is non-null whenever a segment is created.
            if( currentSegment == null || ( lch != null && ch != null ) && !ch.isSameBlock(lch)) {
                currentSegment = new LineReady();
                currentSegment.setRow(row);
                currentSegment.setBg(ch.getBg());
                currentSegment.setFg(ch.getFg());
                currentSegment.setUnderlined(ch.isUnderlined());
                currentSegment.setRange(new int[2]);
                currentSegment.getRange()[0] = i;
                currentSegment.setText(""); //$NON-NLS-1$
                segments.add(currentSegment);
            }

            if( ch != null)
                lch = ch;

            char str = ch == null ? ' ' : ch.getCharacter();
            currentSegment.setText(MessageFormat.format("{0}{1}", //$NON-NLS-1$
                    currentSegment.getText(), String.valueOf(str)));
            currentSegment.getRange()[1] = i;
        }

        return segments;
    }

    /**
     * Hashes only the row, matching equals and compareTo, so two Line objects for the same row are
     * interchangeable in hashed or sorted sets.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + row;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Line other = (Line) obj;
        if (row != other.row)
            return false;
        return true;
    }

    @Override
    public int compareTo(Line o) {
        return Integer.valueOf(row).compareTo(o.row);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        List<LineReady> segments = getSegments();

        if (segments != null) {
            for (Iterator<LineReady> iterator = segments.iterator(); iterator.hasNext();) {
                LineReady ready = iterator.next();
                sb.append(ready.getText());

                if (iterator.hasNext()) {
                    sb.append(" | "); //$NON-NLS-1$
                }
            }
        }

        // Renders as the row, then the segment texts joined by " | ", e.g. "3 -> ab | cd".
        return MessageFormat.format("{0} -> {1}", String.valueOf(row), sb.toString());
    }
}
