package com.privavik.eclipse.lsp4e.operations.completion;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A completion proposal made from a language server's completion item: applying it replaces the
 * text from the start of the typed prefix to the invocation offset with the item's insert text.
 * The offsets move with edits made before them (shiftOffsets).
 */
public class LSCompletionProposal implements ICompletionProposal {

	private final CompletionItem item;
	private int replacementOffset;
	private int invocationOffset;
	private int cursor = -1;

	public LSCompletionProposal(CompletionItem item, int replacementOffset, int invocationOffset) {
		this.item = item;
		this.replacementOffset = replacementOffset;
		this.invocationOffset = invocationOffset;
	}

	/** Moves the proposal's offsets by the length of text inserted (positive) or removed before them. */
	public void shiftOffsets(int offsetShift) {
		replacementOffset += offsetShift;
		invocationOffset += offsetShift;
	}

	private String insertText() {
		String text = item.getInsertText();
		return text != null ? text : item.getLabel();
	}

	@Override
	public void apply(IDocument document) {
		String text = insertText();
		try {
			document.replace(replacementOffset, invocationOffset - replacementOffset, text);
			cursor = replacementOffset + text.length();
		} catch (BadLocationException e) {
			cursor = -1;
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		return cursor < 0 ? null : new Point(cursor, 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return item.getDetail();
	}

	@Override
	public String getDisplayString() {
		return item.getLabel();
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
