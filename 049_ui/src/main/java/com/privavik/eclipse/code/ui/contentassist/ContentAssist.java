/*
 * Manages one ContentAssistControl popup per instance. The popup is created on first use and
 * recreated once it has been disposed. Methods other than open and onTriggerSuggestion forward to
 * it only while it exists and is not disposed.
 */
package com.privavik.eclipse.code.ui.contentassist;

import com.privavik.eclipse.code.core.engine.model.SuggestionResult;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.events.VerifyEvent;

public class ContentAssist {

	private ContentAssistControl control;

	/**
	 * Creates the popup first if needed, so the id and suggestions always reach a live control.
	 */
	public void open(CodeEditor editor, ISourceViewer viewer,
			SuggestionResult result, int suggId) {

		ensureControlIsCreated(editor, viewer);

		control.setSuggId(suggId);
		control.setSuggestions(result);
	}

	public void onTriggerSuggestion(CodeEditor editor, ISourceViewer viewer) {
		ensureControlIsCreated(editor, viewer);
	}

	private void ensureControlIsCreated(CodeEditor editor, ISourceViewer viewer) {
		// A disposed control is replaced rather than reused, and the new one is bound to the
		// editor's currently opened document.
		if (control == null || control.isDisposed()) {
			control = new ContentAssistControl(
					(CodeDocument) editor.getOpenedDocument(), viewer);
			control.open();
		}
	}

	public void close() {
		if (isOpened()) {
			control.dispose();
		}
	}

	public void updateLocation() {
		if (isOpened()) {
			control.updateLocation();
		}
	}

	public boolean hasSuggestions() {
		return isOpened() ? control.getSuggestionsCount() > 0: false;
	}
	
	public boolean isOpened() {
		if (control == null || control.isDisposed()) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing while the popup is open. Otherwise it asks CodeService for suggestions and logs
	 * a BadLocationException instead of throwing it.
	 */
	public void show(IDocument document) {
		if (isOpened()) {
			return;
		}
		try {
			CodeService.getService().showSuggestion(document);
		} catch (BadLocationException ex) {
			CodeUI.getDefault().log(ex);
		}
	}

	public void apply() {
		if (control != null && !control.isDisposed()) {
			control.apply();
		}
	}

	/**
	 * Returns the event's doit after the control handles the key, and false when there is no live
	 * popup.
	 */
	public boolean verifyKey(VerifyEvent e) {
		if (control != null && !control.isDisposed()) {
			control.verifyKey(e);
			return e.doit;
		}
		return false;
	}
}
