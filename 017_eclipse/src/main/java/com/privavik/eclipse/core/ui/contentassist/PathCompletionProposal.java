package com.privavik.eclipse.core.ui.contentassist;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Proposal for a file or folder path. Typing a slash or backslash on a folder proposal accepts it
 * and appends '/'.
 */
public class PathCompletionProposal implements ICompletionProposal,
		ICompletionProposalExtension {
	private static final Image FILE_IMAGE = PlatformUI.getWorkbench()
			.getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	private static final Image FOLDER_IMAGE = PlatformUI.getWorkbench()
			.getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);

	private static final char[] triggers = new char[] { '/', '\\' };
	private String fAdditionalProposalInfo;
	private IContextInformation fContextInformation;
	private String fDisplayString;
	private Image fImage;
	private int fReplacementLength;
	private int fReplacementOffset;
	private String fReplacementString;
	private final boolean isFile;
	/**
	 * Field initializers run before the constructor body, so this starts at 0. It holds the real
	 * cursor position only after apply succeeds.
	 */
	private int newCursorPosition = fReplacementOffset;

	/**
	 * Creates a new completion proposal. All fields are initialized based on
	 * the provided information.
	 * 
	 * @param replacementString
	 *            the actual string to be inserted into the document
	 * @param replacementOffset
	 *            the offset of the text to be replaced
	 * @param replacementLength
	 *            the length of the text to be replaced
	 * @param displayString
	 *            the string to be displayed for the completion proposal
	 * @param contextInformation
	 *            the context information associated with this proposal
	 * @param additionalProposalInfo
	 *            the additional information associated with this proposal
	 * @param isFile
	 *            whether the proposal denotes a file rather than a folder
	 */
	public PathCompletionProposal(String replacementString,
			int replacementOffset, int replacementLength, String displayString,
			IContextInformation contextInformation,
			String additionalProposalInfo, boolean isFile) {
		this.isFile = isFile;
		Assert.isNotNull(replacementString);
		Assert.isTrue(replacementOffset >= 0);
		Assert.isTrue(replacementLength >= 0);

		fReplacementString = replacementString;
		fReplacementOffset = replacementOffset;
		fReplacementLength = replacementLength;

		fImage = isFile ? FILE_IMAGE : FOLDER_IMAGE;

		fDisplayString = displayString;
		fContextInformation = contextInformation;
		fAdditionalProposalInfo = additionalProposalInfo;
	}

	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(IDocument document) {
		// '\n' is not a path trigger, so plain apply never appends a slash.
		apply(document, '\n', fReplacementOffset);
	}

	/*
	 * @see ICompletionProposalExtension#apply(IDocument, char, int)
	 */
	public void apply(IDocument document, char trigger, int offset) {
		String replacementString;
		// A folder name gets '/' so completion can continue inside it, and both separator keys
		// produce a forward slash. Files are inserted as given.
		if (!isFile && (trigger == '/' || trigger == '\\'))
			replacementString = fReplacementString + "/"; //$NON-NLS-1$
		else
			replacementString = fReplacementString;

		// Widens the replaced range to cover text typed after the proposal was computed. Example:
		// offset 10 and length 3, applied at 15, gives delta 2 and length 5.
		int delta = offset - (fReplacementOffset + fReplacementLength);
		if (delta > 0)
			fReplacementLength += delta;

		// On a bad location the document is left unchanged and the cursor position keeps its
		// previous value.
		try {
			document.replace(fReplacementOffset, fReplacementLength,
					replacementString);
			newCursorPosition = fReplacementOffset + replacementString.length();
		} catch (BadLocationException x) {
			// ignore
		}
	}

	/*
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		return fAdditionalProposalInfo;
	}

	/*
	 * @see ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return fContextInformation;
	}

	/*
	 * @see ICompletionProposalExtension#getContextInformationPosition()
	 */
	public int getContextInformationPosition() {
		return -1;
	}

	/*
	 * @see ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		// Falls back to the replacement string when no display string was given.
		if (fDisplayString != null)
			return fDisplayString;
		return fReplacementString;
	}

	/*
	 * @see ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return fImage;
	}

	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	public Point getSelection(IDocument document) {
		return new Point(newCursorPosition, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public char[] getTriggerCharacters() {
		return triggers;
	}

	/*
	 * @see ICompletionProposalExtension#isValidFor(IDocument, int)
	 */
	public boolean isValidFor(IDocument document, int offset) {
		// Valid only while the caret lies within the replacement string's span, from its offset up
		// to but not including its end.
		if (offset < fReplacementOffset)
			return false;

		int replacementLength = fReplacementString == null ? 0
				: fReplacementString.length();
		if (offset >= fReplacementOffset + replacementLength)
			return false;

		try {
			int length = offset - fReplacementOffset;
			String start = document.get(fReplacementOffset, length);
			// Typed text is compared as if it began with '/', ignoring case. Example: replacement
			// offset 2 and caret 5 read "abc", which is compared as "/abc" against the first 4
			// characters of the replacement.
			if (!start.startsWith("/")) { //$NON-NLS-1$
				start = "/" + start; //$NON-NLS-1$
				length++;
			}
			return fReplacementString.substring(0, length).equalsIgnoreCase(
					start);
		} catch (BadLocationException e) {
			return false;
		}
	}
}
