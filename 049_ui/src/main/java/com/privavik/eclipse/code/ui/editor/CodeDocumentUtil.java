/*
 * Converts between Eclipse document offsets, which start at 0, and the engine's positions, whose
 * lines and columns start at 1, in both directions for changes, selections, ranges and whole-line
 * spans. fromOffset and toOffset are the base conversions, and the other methods build on them or
 * on direct IDocument line lookups. Note that Range and LineColumnPosition take the column before
 * the line in their constructors. Some methods let BadLocationException escape, while
 * getRange(int, int, IDocument), fromOffset and the first startEndLinesToPosition wrap it in a
 * RuntimeException.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.LineColumnPosition;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

public class CodeDocumentUtil {
    /**
     * Sorts by ascending offset, and at equal offsets puts the longer position first because the
     * lengths are compared right against left; for example (5,10) comes before (5,3).
     */
    static Ordering<Position> POSITION_ORDERING = new Ordering<Position>() {
	@Override
	public int compare(Position left, Position right) {
	    return ComparisonChain.start().compare(left.offset, right.offset)
		    .compare(right.length, left.length).result();
	}
    };

    public static Change transformChange(EclipseChange change,
	    IDocument document) throws BadLocationException {
	// The end is taken at offset + length, so a change of length 0 gives a range whose start and
	// end are equal.
	LineColumnPosition start = fromOffset(document, change.getOffset());
	LineColumnPosition end = fromOffset(document,
		change.getOffset() + change.getLength());
	Range position = new Range(start.getColumn(), start.getLine(), end
		.getColumn(), end.getLine());
	return new Change(position, change.getText());
    }

    public static EclipseChange transformChange(Change change,
	    IDocument document) throws BadLocationException {
	Range position = change.getPosition();
	int offset = document.getLineOffset(position.getStartLineNumber() - 1)
		+ position.getStartColumn() - 1;
	// The length is the end offset minus the start offset, found with the same line-offset lookup.
	int length = document.getLineOffset(position.getEndLineNumber() - 1)
		+ position.getEndColumn() - 1 - offset;
	return new EclipseChange(offset, length, change.getText());
    }

    public static Range getRange(ITextSelection selection, IDocument document)
	    throws BadLocationException {
	// Selection lines start at 0, so 1 is added, and the columns are measured from each line's
	// start offset.
	int startLineNumber = selection.getStartLine() + 1;
	int startColumn = selection.getOffset()
		- document.getLineOffset(selection.getStartLine()) + 1;

	int endLineNumber = selection.getEndLine() + 1;
	int endColumn = selection.getOffset() + selection.getLength()
		- document.getLineOffset(selection.getEndLine()) + 1;

	return new Range(startColumn, startLineNumber, endColumn, endLineNumber);
    }

    public static Range getRange(int offset, int length, IDocument document) {
	try {
	    int startLine = document.getLineOfOffset(offset) + 1;
	    int startColumn = offset - document.getLineOffset(startLine - 1)
		    + 1;
	    // The end line is the line of the last covered character (offset + length - 1), with 0
	    // used when offset + length is 0, so a range ending just after a line's last character
	    // stays on that line.
	    int endLine = document
		    .getLineOfOffset(offset + length > 0 ? offset + length - 1
			    : 0) + 1;
	    // The end column is measured from that end line's start, so it points one past the last
	    // covered character.
	    int endColumn = offset + length
		    - document.getLineOffset(endLine - 1) + 1;
	    return new Range(startColumn, startLine, endColumn, endLine);
	} catch (BadLocationException e) {
	    throw new RuntimeException("Failed to get range from " + offset
		    + ":" + length, e);
	}
    }

    public static int toOffset(IDocument document,
	    LineColumnPosition lineColumnPosition) throws BadLocationException {
	int offset = document.getLineOffset(lineColumnPosition.getLine() - 1);
	int length = lineColumnPosition.getColumn() - 1;
	// A negative sum is clamped to offset 0 before the line lookup.
	int end = offset + length > 0 ? offset + length : 0;
	int endLine = document.getLineOfOffset(end);
	// A column past the end of its line would land on a later line, so the result is clamped to
	// the end of the given line, not counting the delimiter; for example, a column of 10 on the
	// line "abc\n" at offset 0 gives 3.
	if (endLine > lineColumnPosition.getLine() - 1) {
	    IRegion info = document.getLineInformation(lineColumnPosition
		    .getLine() - 1);
	    end = info.getOffset() + info.getLength();
	}
	return end;
    }

    public static int lineWidth(IDocument document, int docLine)
	    throws BadLocationException {
	// getLineLength counts the line delimiter, so the result is one or two more than the visible
	// width.
	return document.getLineLength(docLine);
    }

    public static LineColumnPosition fromOffset(IDocument doc, int offset) {
	try {
	    int line = doc.getLineOfOffset(offset) + 1;
	    int column = offset - doc.getLineOffset(line - 1) + 1;
	    return new LineColumnPosition(column, line);
	} catch (BadLocationException e) {
	    throw new RuntimeException("Failed to get position from offset "
		    + offset, e);
	}
    }

    public static Region rangeToRegion(IDocument doc, Range range)
	    throws BadLocationException {
	int start = toOffset(doc, range.start());
	int end = toOffset(doc, range.end());
	return new Region(start, end - start);
    }

    public static Position startEndLinesToPosition(IDocument doc,
	    int startLineNumber, int endLineNumber) {
	try {
	    // Each endpoint goes through toOffset with the column set to the full length of its line,
	    // so any overshoot is clamped to that line's end.
	    int offset = toOffset(doc, new LineColumnPosition(lineWidth(doc,
		    startLineNumber - 1), startLineNumber));

	    int end = toOffset(doc, new LineColumnPosition(lineWidth(doc,
		    endLineNumber - 1), endLineNumber)) + 1;

	    return new Position(offset, end - offset);
	} catch (BadLocationException e) {
	    throw new RuntimeException(e);
	}
    }

    public static Position startEndLinesToPosition(CodeDocument document,
	    com.google.common.collect.Range<Integer> range) {
	// Uses the Guava range endpoints as 1-based line numbers, so an unbounded range cannot be
	// passed here.
	return CodeDocumentUtil.startEndLinesToPosition(document, range
		.lowerEndpoint(), range.upperEndpoint());
    }
}
