/*
 * Stands in for an editor document during a batch of edits: a snapshot of the document text is
 * edited in a buffer, each edit is recorded as a change delta, and finish sends the batch through
 * the edit delegate. Callers see the text framed by a padding string before and after it, so outer
 * offsets are shifted by the padding length and length counts both copies. replace trims
 * characters that old and new text share at both ends, so a delta covers only what differs, and
 * takes its line and column range from the buffer as it was just before that edit.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeDelta;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.services.IEditDelegate;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class ChangeCollectingTextWrapper implements DocWrapperFactory.TextWrapper {
    
    private List<TextDocumentContentChangeDelta> changes = new ArrayList<>();
    /**
     * Working copy of the text; each edit changes it so that later offsets and ranges see earlier
     * edits.
     */
    private StringBuffer buffer;
    /**
     * Stays 0 until addPadding, so offsets pass through unshifted before then.
     */
    private int paddingSize = 0;
    private String padding;
    private IDocument origDoc;
    private String uri;
    private EclipseEditingService eclipseEditingService;
    private EclipseEditingService.EditorHandle handle;
    private IEditDelegate codemixEditDelegate;
    private RevisionId after;

    public ChangeCollectingTextWrapper( String uri, EclipseEditingService eclipseEditingService, EclipseEditingService.EditorHandle handle, 
            IDocument doc, RevisionId after, IEditDelegate codemixEditDelegate ) {
        
        this.origDoc = doc;
        this.uri = uri;
        this.eclipseEditingService = eclipseEditingService;
        this.handle = handle;
        this.after = after;
        this.codemixEditDelegate = codemixEditDelegate;
        buffer = new StringBuffer( doc.get() );
    }
    
    public List<TextDocumentContentChangeDelta> getChanges() {
        return changes;
    }

    /**
     * appliedFuture gets true only for appliedclean, and false if editFuture completes
     * exceptionally.
     */
    @Override
    public void finish( CompletableFuture< DocumentTextWrapper.DoReplaceResult > appliedFuture ) {
        // Deltas are sent in the order they were recorded.
        CompletableFuture<TextDocumentContentChangeResult> editFuture = new CompletableFuture<>();
        TextDocumentContentChangeDelta[] changesArray = changes.toArray( new TextDocumentContentChangeDelta[ changes.size() ] );
       
        this.codemixEditDelegate.edit( this.uri, this.eclipseEditingService, this.handle, changesArray, this.after, null, editFuture,
                this.eclipseEditingService.getRevisionManager(), this.eclipseEditingService.getPresenceService() );
        // error is checked first, so result is not read when the edit failed and the answer is
        // false.
        editFuture.whenComplete( ( result, error ) -> appliedFuture.complete( new DocumentTextWrapper.DoReplaceResult( error == null && TextDocumentContentChangeResult.ChangeApplied.appliedclean == result.result, -1 ) ) );
    }
    
    @Override
    public void addPadding(String padding) {
        this.paddingSize = padding.length();
        this.padding = padding;
    }
    
    @Override
    public void replace(int offset, int length, String text) {
        // Outer offset to buffer offset; an edit starting in the leading padding loses its padded
        // part, e.g. paddingSize 3, offset 1, length 5, text "abcde" becomes offset 0, length 3,
        // text "cde".
        offset = offset - paddingSize;
        if(offset < 0) {
            length += offset;
            text = text.substring(0 - offset);
            offset = 0;
        }

        // how much of the change are we willing to dump into the possibly-noop buckets?
        int maxSkipBefore = Math.min(16, text.length()-paddingSize);
        
        // don't go past the end of the original buffer
        int boundedLength = Math.min(length, buffer.length()-offset);
        // An edit running past the buffer end loses as many chars from the end of text, e.g.
        // buffer length 10, offset 8, length 4 gives boundedLength 2 and cuts 2 chars off text.
        if(boundedLength < length) {
            text = text.substring(0, text.length() - (length - boundedLength));
            maxSkipBefore = Math.min(16, text.length()-paddingSize + (length-boundedLength));
        }
        try {
            // where are the bits that might actually change?
            String was = buffer.substring(offset, offset+boundedLength);
            int skipBefore = 0;
            int wasLen = was.length();
            int textLen = text.length();
            try {
                // Common prefix count; a text shorter than the old range makes charAt throw, and
                // the catch turns that into the end of the count.
                while( skipBefore < wasLen 
                        && skipBefore < maxSkipBefore 
                        && was.charAt(skipBefore) == text.charAt(skipBefore)
                        ) {
                    skipBefore++;
                }
            }
            catch (Exception e) {
                
            }
            
            // Step back over a matched '\r', so the change does not start between '\r'
            // and the char that follows it.
            if( skipBefore > 0 
                    && was.charAt( skipBefore-1 ) == '\r' 
                    ) {
                    skipBefore--;
            }
            int skipAfter = 0;
            try {
                // Common suffix, bounded so it never overlaps the prefix, e.g. was "abXcd", text
                // "abYcd", no padding: skipBefore 2, skipAfter 2, so the delta replaces the one
                // char X with "Y" at offset+2.
                int len = Math.min( wasLen,  textLen ) - skipBefore;
                while (  skipAfter < len 
                        && was.charAt(wasLen-skipAfter-1) == text.charAt(textLen-skipAfter-1)
                        ) {
                    skipAfter++;
                }
            }
            catch (Exception e) {
                
            }
            offset += skipBefore;
            boundedLength-= skipBefore+skipAfter;
            text = text.substring(skipBefore, textLen-skipAfter);
            
            TextDocumentContentChangeDelta change = new TextDocumentContentChangeDelta();
            // Ranges come from the buffer as it stands before this replacement, so earlier
            // replacements count. rangeLength holds the end offset, not the length.
            change.range = toRange( new Document( buffer.toString() ), offset, boundedLength );
            buffer.replace(offset, offset+boundedLength, text);
            change.rangeLength = offset+boundedLength;
            change.text = text;
            changes.add(change);
        }
        catch (Exception e) {
            Exceptions.sneakyThrow( e );
        }
    }
    
    @Override
    public void replaceSansContext(int offset, int length, String text) {
        // No clipping or trimming here, and the range is taken from the original document rather
        // than from the edited buffer.
        offset = offset - paddingSize;
        buffer.replace(offset, offset+length, text);
        TextDocumentContentChangeDelta change = new TextDocumentContentChangeDelta();
        change.range = toRange( origDoc, offset, length );
        change.rangeLength = offset+length;
        change.text = text;
        changes.add(change);
    }
    
    /**
     * Converts to zero-based line and column; -1 for either value gives an empty range at 0,0, and
     * a bad offset is logged and gives null, e.g. text "ab\ncd", offset 3, length 1 gives (1,0) to
     * (1,1).
     */
    static Range toRange( IDocument doc, int offset, int length ) {
        if( offset == -1 || length == -1 ) {
            return new Range( new Position(), new Position() );
        }
        else {
            try {
                Range range = new Range();
                int line = doc.getLineOfOffset( offset );
                range.setStart( new Position( line, offset - doc.getLineOffset( line ) ) );
                line = doc.getLineOfOffset( offset + length );
                range.setEnd( new Position( line, ( offset + length ) - doc.getLineOffset( line ) ) );
                return range;
            }
            catch (Exception e) {
                CodeTogetherCore.log(e);
                return null;
            }
        }
    }

    @Override
    public void insert(int offset, String text) {
        // Goes through replace, so it gets the same shift, clipping and trimming; delete below
        // does too.
        replace(offset, 0, text);
    }

    @Override
    public void delete(int offset, int length) {
        replace(offset, length, "");
    }
    
    @Override
    public char charAt(int offset) {
        // Offsets before paddingSize read the leading padding and those past the buffer read the
        // trailing copy from its start, e.g. paddingSize 2, buffer length 5: offset 1 is
        // padding[1], 7 is padding[0], 4 is buffer[2].
        if( offset < paddingSize ) {
            return padding.charAt( offset );
        }
        int overage = offset - buffer.length() - paddingSize;
        if( overage >= 0 ) {
            return padding.charAt( overage );
        }
        return buffer.charAt( offset - paddingSize );
    }
    
    @Override
    public int indexOf(String pattern, int offset) {
        // A pattern whose first char code is 4 or less, asked for inside the leading padding, is
        // tested only at that offset; other searches scan the buffer alone, so the trailing
        // padding is never matched.
        if( offset < paddingSize 
                && pattern.charAt( 0 ) <= 4
                ) {
            // decent guess it's the padding
            try {
                if( pattern.equals( substring( offset, offset+pattern.length() ) ) ) {
                    return offset;
                }
                return -1;
            }
            catch (Exception e) {
                return -1;
            }
        }
        int index = buffer.indexOf( pattern, Math.max(0, offset - paddingSize) );
        return index < 0 ? -1 : index + paddingSize;
    }
    
    @Override
    public int lastIndexOf(String pattern, int offset) {
        // Nothing before the end of the leading padding is searched.
        if( offset < paddingSize ) {
            return -1;
        }
        // Same idea at the far end: past the buffer, a pattern whose last char code is 4 or less
        // is tested only as the text ending at offset.
        if( offset > buffer.length() + paddingSize 
                && pattern.charAt( pattern.length()-1 ) <= 4 
                ) {
            // decent guess it's the padding
            try {
                // A match here returns the start of the pattern.
                if( pattern.equals( substring( offset-pattern.length(), offset ) ) ) {
                    return offset-pattern.length();
                }
                return -1;
            }
            catch (Exception e) {
                return -1;
            }
        }
        int index = buffer.lastIndexOf( pattern, Math.min( buffer.length(), offset-paddingSize ) );
        return index < 0 ? -1 : index + paddingSize;
    }
    
    @Override
    public String substring(int offset, int until) {
        // Offsets are outer ones; ranges wholly inside the buffer take the fast path, others join
        // leading padding, buffer and trailing padding, e.g. padding "xy", buffer "abc",
        // substring(1, 6) gives "y"+"abc"+"x" = "yabcx".
        offset = offset - paddingSize;
        until = until - paddingSize;
        if( offset >= 0 && until <= buffer.length() ) {
            return buffer.substring( offset, until );
        }
        StringBuffer buf = new StringBuffer();
        
        // from the padding
        if( offset < 0 ) {
            buf.append( padding.subSequence( paddingSize+offset, paddingSize+Math.min( 0, until ) ) );
            offset = 0;
        }
        int untilOverage = until - buffer.length();
        int offsetOverage = Math.max( 0, offset - buffer.length() );
        if( untilOverage > 0 ) {
            until -= untilOverage;
        }
        if( offset < until ) {
            buf.append( buffer.subSequence( offset, until ) );
        }
        if( untilOverage > 0 ) {
            buf.append( padding.subSequence( offsetOverage, untilOverage ) );
        }
        return buf.toString();
    }
    
    @Override
    public int length() {
        // Buffer plus one padding copy on each side.
        return buffer.length()+paddingSize*2;
    }
}
