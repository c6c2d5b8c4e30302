package com.privavik.eclipse.code.ui.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentAdapter;
import org.eclipse.jface.text.IDocumentAdapterExtension;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

/**
 * The code source viewer's bridge between the document and its StyledText: it hands on text
 * queries and edits to the document and reports the document's changes to the widget. The file
 * being edited names the adapter in the errors it reports.
 */
public class CodeDocumentAdapter implements IDocumentAdapter, IDocumentAdapterExtension, IDocumentListener {

	private final File file;
	private final List<TextChangeListener> listeners = new ArrayList<>();
	private IDocument document;
	private int stopped;
	private DocumentEvent pendingEvent;

	public CodeDocumentAdapter(File file) {
		this.file = file;
	}

	@Override
	public void setDocument(IDocument newDocument) {
		if (document != null) {
			document.removePrenotifiedDocumentListener(this);
		}
		document = newDocument;
		if (document != null) {
			document.addPrenotifiedDocumentListener(this);
		}
	}

	@Override
	public void addTextChangeListener(TextChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeTextChangeListener(TextChangeListener listener) {
		listeners.remove(listener);
	}

	private RuntimeException badLocation(BadLocationException e) {
		return new IllegalArgumentException("Bad location in " + (file == null ? "document" : file.getPath()), e); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getCharCount() {
		return document.getLength();
	}

	@Override
	public String getLine(int line) {
		try {
			String text = document.get(document.getLineOffset(line), document.getLineLength(line));
			String delimiter = document.getLineDelimiter(line);
			return delimiter == null ? text : text.substring(0, text.length() - delimiter.length());
		} catch (BadLocationException e) {
			throw badLocation(e);
		}
	}

	@Override
	public int getLineAtOffset(int offset) {
		try {
			return document.getLineOfOffset(offset);
		} catch (BadLocationException e) {
			throw badLocation(e);
		}
	}

	@Override
	public int getLineCount() {
		return document.getNumberOfLines();
	}

	@Override
	public String getLineDelimiter() {
		return TextUtilities.getDefaultLineDelimiter(document);
	}

	@Override
	public int getOffsetAtLine(int line) {
		try {
			return document.getLineOffset(line);
		} catch (BadLocationException e) {
			throw badLocation(e);
		}
	}

	@Override
	public String getTextRange(int start, int length) {
		try {
			return document.get(start, length);
		} catch (BadLocationException e) {
			throw badLocation(e);
		}
	}

	@Override
	public void replaceTextRange(int start, int replaceLength, String text) {
		try {
			document.replace(start, replaceLength, text);
		} catch (BadLocationException e) {
			throw badLocation(e);
		}
	}

	@Override
	public void setText(String text) {
		document.set(text);
	}

	@Override
	public void stopForwardingDocumentChanges() {
		stopped++;
	}

	@Override
	public void resumeForwardingDocumentChanges() {
		if (stopped > 0 && --stopped == 0) {
			TextChangedEvent event = new TextChangedEvent(this);
			for (TextChangeListener listener : new ArrayList<>(listeners)) {
				listener.textSet(event);
			}
		}
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		if (stopped > 0) {
			return;
		}
		pendingEvent = event;
		TextChangingEvent changing = new TextChangingEvent(this);
		changing.start = event.getOffset();
		changing.replaceCharCount = event.getLength();
		changing.newCharCount = event.getText() == null ? 0 : event.getText().length();
		changing.newText = event.getText();
		try {
			changing.replaceLineCount = document.getNumberOfLines(event.getOffset(), event.getLength()) - 1;
			changing.newLineCount = event.getText() == null ? 0 : document.computeNumberOfLines(event.getText());
		} catch (BadLocationException e) {
			throw badLocation(e);
		}
		for (TextChangeListener listener : new ArrayList<>(listeners)) {
			listener.textChanging(changing);
		}
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		if (stopped > 0 || pendingEvent != event) {
			return;
		}
		pendingEvent = null;
		TextChangedEvent changed = new TextChangedEvent(this);
		for (TextChangeListener listener : new ArrayList<>(listeners)) {
			listener.textChanged(changed);
		}
	}
}
