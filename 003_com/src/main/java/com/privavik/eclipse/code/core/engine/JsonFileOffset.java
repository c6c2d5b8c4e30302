/*
 * Immutable pair of JsonOffset positions marking the start and end of a range; toString prints
 * them on separate lines.
 */
package com.privavik.eclipse.code.core.engine;

import java.text.MessageFormat;

public class JsonFileOffset  {

    private final JsonOffset start;
    private final JsonOffset end;

    public JsonFileOffset(final JsonOffset start, final JsonOffset end) {
        this.start = start;
        this.end = end;
    }

    public JsonOffset getEnd() {
        return end;
    }

    public JsonOffset getStart() {
        return start;
    }
    
    @Override
    public String toString() {
    	return MessageFormat.format("start {0} \n end {1}", getStart(), getEnd());
    }

}
