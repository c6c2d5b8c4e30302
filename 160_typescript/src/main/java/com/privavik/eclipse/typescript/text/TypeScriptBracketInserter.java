package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.TypeScriptPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Automatically inserts closing brackets, parentheses and strings if
 * necessary.
 */
public class TypeScriptBracketInserter implements VerifyKeyListener {
	/**
	 * Set through setViewer. Every key path dereferences it, so it must be set before key events
	 * arrive.
	 */
	private ISourceViewer viewer;
	private IPreferenceStore prefs;

	/**
	 * Sentinel from getClosingChar meaning "not handled": the character is not a bracket or quote,
	 * or its preference is off.
	 */
	private static final char NON_BRACKET = '\0';

	public TypeScriptBracketInserter(IPreferenceStore prefs) {
		this.prefs = prefs;
	}

	@Override
	public void verifyKey(VerifyEvent event) {
		// Another listener has already vetoed this key, so it is left untouched.
		if (!event.doit)
			return;

		// run through the removal algorithm first
		if (event.character == SWT.BS && processCloseBracketRemoval())
			return;

		// A backspace that removed no pair also reaches this point. It maps to NON_BRACKET and
		// returns here.
		char closingChar = getClosingChar(event.character);
		if (closingChar == NON_BRACKET) {
			return;
		}

		// False suppresses the typed key, because the characters were already inserted or the
		// caret stepped over an existing closer.
		event.doit = processBracketKeyStroke(event.character, closingChar);
	}

	public void setViewer(ProjectionViewer viewer) {
		this.viewer = viewer;
	}
	
	public ISourceViewer getViewer() {
		return viewer;
	}

	/**
	 * Used to process closing character removal
	 * 
	 * @return boolean
	 */
	private boolean processCloseBracketRemoval() {
		// Removes the closer when backspace deletes an opener standing directly before it. For
		// "(|)", backspace leaves "|". This needs an empty selection and a caret strictly inside
		// the document.
		try {
			ITypedRegion partition = getPartition();
			/*
			 * Check to see if whatever is currently selected is of length 0, if
			 * it does not equal 0 then abort otherwise store it
			 */

			Point selectionRange = viewer.getSelectedRange();

			if (selectionRange.y != 0) {
				return false;
			}

			int offset = selectionRange.x;
			IDocument doc = viewer.getDocument();
			// At offset 0 nothing precedes the caret; at the end nothing follows it.
			if (offset <= 0 || offset >= doc.getLength()) {
				return false;
			}

			String deleted = doc.get(offset - 1, 1);
			if (deleted == null) {
				return false;
			}

			if (deleted.length() != 1) {
				return false;
			}

			// Closers map to themselves too, so ')' followed by ')' also counts as a pair, as do
			// two quotes.
			char closingChar = getClosingChar(deleted.charAt(0));

			if (closingChar == NON_BRACKET) {
				return false;
			}

			String next = doc.get(offset, 1);

			if (next == null || next.length() != 1) {
				return false;
			}

			if (closingChar != next.charAt(0)) {
				return false;
			}

			/*
			 * If it is a default partition then we should simply remove the
			 * character and return true. If it is a non-default partition, then
			 * we will only remove the character if the deleted character opens
			 * that partition.
			 */

			if (partition.getType() == "__dftl_partition_content_type" || partition.getOffset() + 1 == offset) {
				// Only the closer after the caret is removed. Returning true lets the backspace
				// itself delete the opener. Outside the default partition, this happens only when
				// the opener is the partition's first character.
				doc.replace(offset, 1, "");
				return true;
			}
		} catch (BadLocationException e) {
			TypeScriptPlugin.getDefault().log(e);
		}
		return false;
	}

	private char getClosingChar(char c) {
		switch (c) {
		case '(':
		case ')': 
			// The opening and closing forms map to the same closer, so typed closers are
			// intercepted too. Each pair family has its own preference key.
			return (shouldInsert("editor.closeBrackets")) ? ')' : NON_BRACKET;
		case '[':
		case ']':
			return (shouldInsert("editor.closeBrackets")) ? ']' : NON_BRACKET;
		case '\'':
			return (shouldInsert("editor.closeStrings")) ? '\'' : NON_BRACKET;
		case '\"':
			return (shouldInsert("editor.closeStrings")) ? '\"' : NON_BRACKET;
		}
		return NON_BRACKET;
	}

	/**
	 * Processes whatever bracket closing removal or addition is necessary
	 * 
	 * @param keystrokeChar
	 *            the character that was entered
	 * @param closingChar
	 *            the closing character that will need to be added or placed
	 */
	private boolean processBracketKeyStroke(char keystrokeChar, char closingChar) {
		IDocument doc = viewer.getDocument();
		Point range = viewer.getSelectedRange();
		int length = range.y;

		if (length > 0) { // don't handle for selected text
			return true;
		}
		
		// From here length is always 0, so offset + length equals offset.
		int offset = range.x;
		try {
			// A typed closer just before the same closer moves the caret past it instead of
			// inserting a duplicate.
			if (isClosingChar(keystrokeChar)) {
				if (offset + length < doc.getLength()
						&& doc.getChar(offset + length) == closingChar) {
					skipChar();
					return false;
				}
				return true;
			}
			ITypedRegion partition = getPartition();

			// Any handled opener also steps over an identical next character, e.g. a quote typed
			// right before a quote.
			if (offset + length < doc.getLength()
					&& doc.getChar(offset + length) == keystrokeChar) {
				skipChar();
				return false;
			}
			/*
			 * The closing character is only added in the default partition;
			 * elsewhere the keystroke is handled normally.
			 */

			if (partition.getType() != "__dftl_partition_content_type") {
				return true;
			}
			// Inserts the opener, then the closer one place later. At offset 10: '(' goes at 10,
			// ')' at 11, the linked caret sits at 11 and the exit is at 12.
			doc.replace(offset, 0, String.valueOf(new char[] { keystrokeChar }));
			doc.replace(offset + length + 1, 0, String.valueOf(new char[] { closingChar }));

			// lets create linked mode now
			LinkedModeModel model = new LinkedModeModel();

			LinkedPositionGroup group = new LinkedPositionGroup();
			group.addPosition(new LinkedPosition(doc, offset + length + 1, 0));
			model.addGroup(group);
			model.forceInstall();

			// now create the UI and do the connection stuff

			LinkedModeUI ui = new LinkedModeUI(model, viewer);
			// The exit lies just after the inserted closer. Integer.MAX_VALUE as sequence number
			// orders it last.
			ui.setExitPosition(viewer, offset + length + 2, 0,
					Integer.MAX_VALUE);
			ui.enter();

			return false;
		} catch (BadLocationException e) {
			TypeScriptPlugin.getDefault().log(e);
		}
		// On BadLocationException the key goes through unchanged.
		return true;
	}

	private void skipChar() {
		StyledText text = viewer.getTextWidget();
		text.setCaretOffset(text.getCaretOffset() + 1);
	}

	/**
	 * Determines whether or not <code>c</code> is a closing character. A
	 * closing character will get processed differently than a non-closing
	 * character.
	 * 
	 * @param c
	 *            The character to test
	 * @return boolean
	 */
	private boolean isClosingChar(char c) {
		switch (c) {
		case ']':
		case ')':
			return true;
		}
		return false;
	}

	/**
	 * Determines whether or not the user prefers to have closing characters
	 * inserted for the given preference
	 * 
	 * @param key
	 *            The preference key to check
	 * @return boolean
	 */
	private boolean shouldInsert(String key) {
		// A key with no stored or default value reads as false, so no closers are inserted for it.
		return prefs.getBoolean(key);
	}

	/**
	 * Returns the TypeScript partition, based on the current location of the
	 * cursor or if text is selected, using the start of the selection
	 * 
	 * @return ITypedRegion
	 */
	private ITypedRegion getPartition() {
		try {
			Point selectionRange = viewer.getSelectedRange();
			int offset = selectionRange.x;
			// if its at the beginning of the document, then advance it +1;
			IDocument document = viewer.getDocument();
			// The partition is taken from the character before the caret; at offset 0 the first
			// character is used instead.
			if (offset == 0) {
				offset++;
			}
			// The document must implement IDocumentExtension3 and carry the "___ts_partitioning"
			// partitioner set up by TypeScriptDocumentSetupParticipant. Returns null when the
			// lookup fails.
			ITypedRegion partition = ((IDocumentExtension3) document)
					.getPartition("___ts_partitioning",
							offset - 1, false);
			return partition;
		} catch (BadLocationException e) {
			TypeScriptPlugin.getDefault().log(e);
		} catch (BadPartitioningException e) {
			TypeScriptPlugin.getDefault().log(e);
		}
		return null;
	}
}
