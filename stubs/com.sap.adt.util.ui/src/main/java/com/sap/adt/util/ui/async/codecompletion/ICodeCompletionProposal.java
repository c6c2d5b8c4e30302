/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; a completion proposal and the text it inserts. */
package com.sap.adt.util.ui.async.codecompletion;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import java.awt.Point;

public interface ICodeCompletionProposal extends ICompletionProposal {
	/** What the proposal inserts. */
	interface Result {
		/** Offset (x) and length (y) of the text the insertion replaces. */
		Point getReplacementOffsetAndLength(IDocument document, int offset);

		String getReplacementString();
	}

	Result getResult();
}
