/*
 * Converts a document offset and length into an LSP range of zero-based lines, with columns
 * counted from each line's start. Example: in "ab\ncd", offset 3 with length 2 gives start (1,0)
 * and end (1,2), where the end offset 5 equals the document length. Offsets outside the document
 * are logged and yield EMPTY_RANGE, a zero-length range at (0,0).
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class LSPMappings
{
	public static final Range EMPTY_RANGE=new Range(new Position(0,0),new Position(0, 0));
	public static final Region EMPTY_REGION=new Region(0,0);
	
	public static Range regionToRange(IRegion region, IDocument document)
	{
		try {
			int startLine=document.getLineOfOffset(region.getOffset());
			int startCol=region.getOffset()-document.getLineOffset(startLine);
			Position startPos=new Position(startLine,startCol);
			
			int endLine=document.getLineOfOffset(region.getOffset()+region.getLength());
			int endCol=region.getOffset()+region.getLength()-document.getLineOffset(endLine);
			Position endPos=new Position(endLine,endCol);
			
			return new Range(startPos, endPos);
		} catch (BadLocationException e) {
			CodeTogetherCore.log(e);
			return EMPTY_RANGE;
		}
	}

}
