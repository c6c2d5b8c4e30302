/*
 * File-search match that keeps the remote line, column and length, because the base match is given
 * -1 for offset and length; the results page turns them into offsets.
 */
package com.privavik.eclipse.codetogether.idetoide.search;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.internal.ui.text.FileMatch;
import org.eclipse.search.internal.ui.text.LineElement;

public class RemoteSearchMatch extends FileMatch {

	public final int line;
	public final int column;
	public final int length;
	public final IFile file;

	public RemoteSearchMatch(IFile element, LineElement lineEntry, int line, int column, int length) {
		super(element, -1, -1, lineEntry);
		this.file = element;
		this.line = line;
		this.column = column;
		this.length = length;
	}
}
