/*
 * Extends the JFace projection viewer so it can act as a content assist callback and wire
 * hyperlinks its own way for a client editor. Completion events go to CoreServices, keyed by the
 * location URI of the file behind the editor input, and failures are logged instead of thrown. Any
 * detectors passed in are swapped for a single compound detector bound to the editor, installed
 * through a custom hyperlink manager. While the editor is not editable, input document change
 * notices skip undo managers.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import com.privavik.eclipse.codetogether.api.CoreServices;
import com.privavik.eclipse.codetogether.api.IContentAssistCallback;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.Position;
import com.privavik.eclipse.lsp4j.PositionContext;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.HyperlinkManager;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetectorExtension;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Projection viewer tuned for CodeTogether need.
 *
 */
public final class ClProjectionViewer extends ProjectionViewer implements IContentAssistCallback {

	/**
	 * Owning editor, set once in the constructor. It supplies the file URI, the hyperlink detector
	 * context and the editable check.
	 */
	private ClClientEditor editor;

	public ClProjectionViewer(ClClientEditor editor, Composite parent,
			IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int styles) {
		super(parent, verticalRuler, overviewRuler, showsAnnotationOverview,
				styles);
		this.editor = editor;
	}

	public ClClientEditor getEditor() {
		return editor;
	}

	// ---- Content Assist support

	@Override
	public CompletableFuture<Boolean> completionAboutToBeInserted(
			CompletionItem item, Position position, PositionContext context) {
		try {
			// Any failure here, such as an input that does not adapt to IFile, lands in the catch
			// below.
			IFile file = editor.getEditorInput().getAdapter(IFile.class);
			URI documentUri = file.getLocationURI();
			return CoreServices.instance().completionAboutToBeInserted(
					documentUri, position, context, item);
		} catch (Exception e) {
			CoreServices.instance().log(e);
		}
		// Reached only after a logged failure, and the future then completes with null rather than
		// false.
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public void completionInserted(CompletionItem item) {
		try {
			IFile file = editor.getEditorInput().getAdapter(IFile.class);
			URI documentUri = file.getLocationURI();
			CoreServices.instance().completionInserted(documentUri, item);
		} catch (Exception e) {
			CoreServices.instance().log(e);
		}

	}

	@Override
	public void setHyperlinkDetectors(final IHyperlinkDetector[] hyperlinkDetectors,
			int eventStateMask) {
		// Detectors from the previous call are disposed before they are replaced.
		if (fHyperlinkDetectors != null) {
			for (IHyperlinkDetector fHyperlinkDetector : fHyperlinkDetectors) {
				if (fHyperlinkDetector instanceof IHyperlinkDetectorExtension) {
					((IHyperlinkDetectorExtension) fHyperlinkDetector).dispose();
				}
			}
		}

		// Computed from the caller's array before the field is replaced. A non-null empty array
		// therefore still yields a compound detector below, but the manager is uninstalled.
		boolean hasHyperlinkDetectors= hyperlinkDetectors != null && hyperlinkDetectors.length > 0;

		fHyperlinkStateMask= eventStateMask;
		if (hyperlinkDetectors != null) {
			// The caller's detectors are not kept: any non-null array, even an empty one, is
			// replaced by one compound detector whose context is the editor.
			AbstractHyperlinkDetector compound =
					new ClCompoundHyperlinkDetector();
			compound.setContext(editor);
			fHyperlinkDetectors = new  IHyperlinkDetector [] {
					compound
					};
		} else {
			fHyperlinkDetectors = null;
		}

		if (hasHyperlinkDetectors) {
			// An existing manager is updated in place, and ensureHyperlinkManagerInstalled then
			// does nothing because the manager is non-null.
			if (fHyperlinkManager != null) {
				fHyperlinkManager.setHyperlinkDetectors(fHyperlinkDetectors);
				fHyperlinkManager.setHyperlinkStateMask(fHyperlinkStateMask);
			}
			ensureHyperlinkManagerInstalled();
		} else {
			if (fHyperlinkManager != null) {
				fHyperlinkManager.uninstall();
			}
			fHyperlinkManager= null;
		}
	}

	private void ensureHyperlinkManagerInstalled() {
		// Creates the manager only when there are detectors, a presenter is already set and no
		// manager exists yet, so repeated calls install it once.
		if (fHyperlinkDetectors != null && fHyperlinkDetectors.length > 0
				&& fHyperlinkPresenter != null && fHyperlinkManager == null) {
			fHyperlinkManager= new ClHyperlinkManager(HyperlinkManager.ALL);
			fHyperlinkManager.install(this, fHyperlinkPresenter, fHyperlinkDetectors, fHyperlinkStateMask);
		}
	}

	@Override
	protected void fireInputDocumentChanged(IDocument oldInput,
			IDocument newInput) {
		// Walks the inherited listener list by index and notifies each listener here instead of
		// delegating to the superclass.
		List <ITextInputListener> listener = fTextInputListeners;
		boolean readonly = !editor.isEditable(); 
		if (listener != null) {
			for (int i= 0; i < listener.size(); i++) {
				ITextInputListener l= listener.get(i);
				// For a read-only editor, listeners whose class name contains UndoManager are not
				// told about the new input, while all others are.
				if (readonly && l.getClass().getName().contains("UndoManager")) {
					continue;
				}
				l.inputDocumentChanged(oldInput, newInput);
			}
		}
	}
	
}
