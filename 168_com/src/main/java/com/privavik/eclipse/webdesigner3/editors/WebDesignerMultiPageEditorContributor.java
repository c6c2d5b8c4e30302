package com.privavik.eclipse.webdesigner3.editors;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action bar contributor of the web designer's multi-page editor. The source page's own contributor (made by
 * the subclass for HTML or JSP) shares the editor's action bars; the multi-page editor hands it to the source
 * editor's site (see WebDesignerMultiPageEditor.createSite), and it follows the source editor whenever a text
 * editor page becomes active.
 */
public abstract class WebDesignerMultiPageEditorContributor extends MultiPageEditorActionBarContributor {

	private IEditorActionBarContributor sourceViewerActionContributor;

	/** The contributor of the source page; made once. */
	protected abstract IEditorActionBarContributor createSourceEditorContributor();

	public IEditorActionBarContributor getSourceViewerActionContributor() {
		if (sourceViewerActionContributor == null) {
			sourceViewerActionContributor = createSourceEditorContributor();
		}
		return sourceViewerActionContributor;
	}

	public void init(IActionBars bars) {
		super.init(bars);
		getSourceViewerActionContributor().init(bars, getPage());
	}

	/** The design, split and preview pages are no text editors: the source actions stay with the source editor. */
	public void setActivePage(IEditorPart activeEditor) {
		if (activeEditor instanceof ITextEditor) {
			getSourceViewerActionContributor().setActiveEditor(activeEditor);
		}
	}

	public void dispose() {
		if (sourceViewerActionContributor != null) {
			sourceViewerActionContributor.dispose();
		}
		super.dispose();
	}
}
