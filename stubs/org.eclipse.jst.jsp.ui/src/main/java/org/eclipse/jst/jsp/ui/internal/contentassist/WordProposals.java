// Stand-in for WTP's org.eclipse.jst.jsp.ui (served by no registry): the word-completion shared by the JSP processors.
package org.eclipse.jst.jsp.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

final class WordProposals {

	/** The words that start with the word (letters, digits, ':', '.', '_') that ends at the offset, replacing it. */
	static List<ICompletionProposal> complete(IDocument document, int offset, String[] words, String before)
			throws BadLocationException {
		int start = offset;
		while (start > 0 && (Character.isJavaIdentifierPart(document.getChar(start - 1)) || document.getChar(start - 1) == ':'))
			start--;
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		if (before != null && (start < before.length() || !document.get(start - before.length(), before.length()).equals(before)))
			return proposals;
		String prefix = document.get(start, offset - start);
		for (String word : words)
			if (word.startsWith(prefix))
				proposals.add(new CompletionProposal(word, start, offset - start, word.length(), null, word, null, null));
		return proposals;
	}
}
