/*
 * Listens to an editor's document and selection and pushes changes to a live preview from a
 * background system job. Each document change is queued as a ReplaceEdit and goes through
 * trigger(). A selection change is stored under mutex and calls schedule() directly. run then
 * sends the full document text if any edit is queued, and scrolls the preview to the latest
 * selection. handleInputChanged must be called when the editor input changes, so that the listener
 * moves from the old document to the new one.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.util.AbstractDeferredJob;
import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class ChangeNotifier extends AbstractDeferredJob implements
		IDocumentListener, ISelectionChangedListener {
	private static final int DELAY = 200;

	/**
	 * Bounded to 1000 entries, and put waits while it is full. run only checks whether the queue
	 * is empty and then clears it; the edits themselves are not applied.
	 */
	private final BlockingQueue<TextEdit> edits = new ArrayBlockingQueue<>(1000);
	/**
	 * Guards lastSelection, which the selection listener writes and the job reads.
	 */
	private final Object mutex = new Object();

	private CodeEditor editor;

	private IDocument document;

	private PreviewController previewController;

	private ISelection lastSelection;

	public ChangeNotifier(CodeEditor editor, PreviewController previewController) {
		// DELAY (200) goes to the deferred-job base; the system, non-user flags keep the job out
		// of the user's progress UI.
		super("Notifying Live Preview Changes...", DELAY);
		this.editor = editor;
		setSystem(true);
		setUser(false);

		this.previewController = previewController;
		this.document = editor.getOpenedDocument();
		if (document != null) {
			document.addDocumentListener(this);
		}
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		addChange(new ReplaceEdit(event.getOffset(), event.getLength(), event
				.getText()));

		propagate(true, false);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		synchronized (mutex) {
			this.lastSelection = event.getSelection();
		}
		propagate(false, false);
	}

	protected IStatus run(IProgressMonitor progressMonitor) {
		if (document == null) {
			return Status.OK_STATUS;
		}

		// Any number of queued edits collapse into one update that carries the whole current
		// document text.
		if (!edits.isEmpty()) {
			edits.clear();
			previewController.updateMarkDownPreview(document.get());
		}

		// Taking lastSelection and clearing it under the same lock means each selection scrolls
		// the preview at most once.
		ISelection lastSelect = null;
		synchronized (mutex) {
			lastSelect = lastSelection;
			lastSelection = null;
		}

		if (lastSelect instanceof TextSelection) {
			previewController.scrollToLine(((TextSelection) lastSelect)
					.getStartLine() + 1);
		}

		return Status.OK_STATUS;
	}

	private void addChange(TextEdit change) {
		try {
			edits.put(change);
		} catch (InterruptedException e) {
			CodeServerUI.getDefault().log(e);
		}
	}

	/**
	 * With deffer true the change goes through trigger(). Otherwise the job is scheduled at once
	 * and, if join is true, waited on for up to 5000 ms.
	 */
	private void propagate(boolean deffer, boolean join) {
		if (deffer) {
			trigger();
		} else {
			schedule();
			if (join) {
				try {
					join(5000, new NullProgressMonitor());
				} catch (OperationCanceledException | InterruptedException e) {
					CodeServerUI.getDefault().log(e);
				}
			}
		}
	}

	/**
	 * Detaches from the old document first, so it stops feeding the queue, then attaches to the
	 * editor's current one.
	 */
	public void handleInputChanged() {
		if (document != null) {
			document.removeDocumentListener(this);
		}

		document = editor.getOpenedDocument();

		if (document != null) {
			document.addDocumentListener(this);
		}
	}
}
