/*
 * Drives the action bars of the JSF config editor by holding one contributor for the XML source
 * page and one for the flow page. setActiveEditor records the multi-page editor, and setActivePage
 * then routes the newly shown nested page to the matching contributor by its type. getActionBars
 * picks the contributor that matches the last page activated.
 */
package com.privavik.eclipse.jsf.editor.multipage;

import com.privavik.eclipse.jsf.modeler.action.JSFFlowActionBarContributor;
import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.ui.internal.tabletree.SourcePageActionContributor;

public class JSFMultiPageEditorActionBarContributor extends MultiPageEditorActionBarContributor {
	private BasicTextEditorActionContributor sourceEditorContributor;
	private JSFFlowActionBarContributor flowEditorContributor;
	/**
	 * Set only when setActiveEditor receives a JSFConfigEditor; page activation is ignored until
	 * then.
	 */
	private JSFConfigEditor multiPageEditor;
	/**
	 * Last nested page handed to setActivePage; getActionBars uses it to pick the contributor.
	 */
	private IEditorPart activeEditor;

	public JSFMultiPageEditorActionBarContributor() {
		super();
		sourceEditorContributor = new SourcePageActionContributor();
		flowEditorContributor = new JSFFlowActionBarContributor();
	}

	/*
	 * @see IEditorActionBarContributor#init(IActionBars)
	 */
	public void init(IActionBars bars) {
		super.init(bars);
		// Both sub-contributors share the same bars and workbench page.
		if (bars != null) {
			initSourceEditorContributor(bars);
			initFlowEditorContributor(bars);
		}
	}

	/**
	 * Initializes the source editor's contributor
	 */
	public void initSourceEditorContributor(IActionBars bars) {
		sourceEditorContributor.init(bars, getPage());
	}

	/**
	 * Initializes the GEF editor's contributor
	 */
	public void initFlowEditorContributor(IActionBars bars) {
		flowEditorContributor.init(bars, getPage());
	}

	/**
	 * @see MultiPageEditorActionBarContributor#setActivePage(IEditorPart)
	 */
	public void setActivePage(IEditorPart part) {
		// A page of any other type is still recorded as active but activates neither contributor.
		if (multiPageEditor != null && part != null) {
			activeEditor = part;
			if (part instanceof StructuredTextEditor)
				activateSourcePage(part);
			if (part instanceof JSFFlowEditor)
				activateFlowPage(part);
		}
		IActionBars bars = getActionBars();
		// The bars are refreshed even when the change was ignored.
		if (null != bars)
			bars.updateActionBars();
	}

	/*
	 * @see IEditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	public void setActiveEditor(IEditorPart part) {
		if (part instanceof JSFConfigEditor)
			multiPageEditor = (JSFConfigEditor) part;
		super.setActiveEditor(part);
	}

	/**
	 * Sets active nested editor for the source contributor.
	 * 
	 * @param part
	 */
	protected void activateSourcePage(IEditorPart part) {
		sourceEditorContributor.setActiveEditor(part);
	}

	/**
	 * Sets the active editor for flow editing environment
	 * 
	 * @param part
	 */
	protected void activateFlowPage(IEditorPart part) {
		// point the source contributor at the multi-page editor
		sourceEditorContributor.setActiveEditor(multiPageEditor);
		// The flow contributor gets the nested flow page itself.
		flowEditorContributor.setActiveEditor(part);
	}

	public IActionBars getActionBars() {
		if (activeEditor instanceof StructuredTextEditor)
			return sourceEditorContributor.getActionBars();
		// Until a structured text page has been activated, including before any page, the flow
		// contributor's bars are returned.
		return flowEditorContributor.getActionBars();
	}
}
