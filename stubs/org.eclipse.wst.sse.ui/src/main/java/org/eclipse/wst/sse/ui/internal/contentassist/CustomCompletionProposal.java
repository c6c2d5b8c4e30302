// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): a completion proposal that replaces a range of
// the document with its text and puts the cursor at a place inside that text.
package org.eclipse.wst.sse.ui.internal.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CustomCompletionProposal implements IRelevanceCompletionProposal {
	private final String replacementString;
	private final int replacementOffset;
	private final int replacementLength;
	private final int cursorPosition;
	private final Image image;
	private final String displayString;
	private final IContextInformation contextInformation;
	private final String additionalProposalInfo;
	private final int relevance;

	/** alternateMatch and updateReplacementLengthOnValidate serve the filtering of proposals as the user types, which is not rebuilt here. */
	public CustomCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition,
			Image image, String displayString, String alternateMatch, IContextInformation contextInformation,
			String additionalProposalInfo, int relevance, boolean updateReplacementLengthOnValidate) {
		this.replacementString = replacementString;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.cursorPosition = cursorPosition;
		this.image = image;
		this.displayString = displayString == null ? replacementString : displayString;
		this.contextInformation = contextInformation;
		this.additionalProposalInfo = additionalProposalInfo;
		this.relevance = relevance;
	}

	public void apply(IDocument document) {
		try {
			document.replace(replacementOffset, replacementLength, replacementString);
		} catch (BadLocationException e) {
			// the document changed under the proposal: nothing to replace
		}
	}

	/** The cursor after apply: cursorPosition characters into the inserted text. */
	public Point getSelection(IDocument document) {
		return new Point(replacementOffset + cursorPosition, 0);
	}

	public String getAdditionalProposalInfo() {
		return additionalProposalInfo;
	}

	public String getDisplayString() {
		return displayString;
	}

	public Image getImage() {
		return image;
	}

	public IContextInformation getContextInformation() {
		return contextInformation;
	}

	public int getRelevance() {
		return relevance;
	}
}
