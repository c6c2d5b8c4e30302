/*
 * Action-bar contributor for an XHTML page designer. Like the JSF contributor beside it, it routes
 * menus, the status line and global handlers to the real workbench action bars, but gives the
 * inherited contributor a toolbar that discards everything. It adds no actions of its own. It only
 * supplies editor ids to the superclass and a helper that looks up a named action on a text
 * editor.
 */
package com.privavik.eclipse.jsf.designer.editors;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jst.pagedesigner.editors.actions.PageDesignerActionBarContributor2;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.texteditor.ITextEditor;

public class XHTMLDesignerEditorContributor extends
		PageDesignerActionBarContributor2 {

	/**
	 * Swallows every add, so toolbar entries from the superclass are dropped.
	 */
	private static class DummyToolBarManager extends ToolBarManager {
		public void add(IAction action) { }
		public void add(IContributionItem item) { }
	}

	/**
	 * Forwards each IActionBars call to the wrapped bars except getToolBarManager, which returns a
	 * new discarding manager per call.
	 */
	private static class DummyActionBars implements IActionBars {
		private final IActionBars realOnes;

		public DummyActionBars(IActionBars realOnes) {
			this.realOnes = realOnes;
		}

		public void clearGlobalActionHandlers() {
			realOnes.clearGlobalActionHandlers();
		}

		public IAction getGlobalActionHandler(String actionId) {
			return realOnes.getGlobalActionHandler(actionId);
		}

		public IMenuManager getMenuManager() {
			return realOnes.getMenuManager();
		}

		public IServiceLocator getServiceLocator() {
			return realOnes.getServiceLocator();
		}

		public IStatusLineManager getStatusLineManager() {
			return realOnes.getStatusLineManager();
		}

		public IToolBarManager getToolBarManager() {
			return new DummyToolBarManager();
		}

		public void setGlobalActionHandler(String actionId, IAction handler) {
			realOnes.setGlobalActionHandler(actionId, handler);
		}

		public void updateActionBars() {
			realOnes.updateActionBars();
		}
	}

	@Override
	public void init(IActionBars actionBars) {
		// Handing the superclass the wrapper rather than the real bars is what suppresses its
		// toolbar items.
		super.init(new DummyActionBars(actionBars));
	}

	/**
	 * Ids returned to the superclass by getExtensionIDs.
	 */
	private static final String[] EDITOR_IDS = new String[] {
		"org.eclipse.jst.jsp.core.jspsource.source", //$NON-NLS-1$
		"org.eclipse.wst.sse.ui.StructuredTextEditor" //$NON-NLS-1$
	};

	public XHTMLDesignerEditorContributor() {
	}

	protected String[] getExtensionIDs() {
		return EDITOR_IDS;
	}

	/**
	 * Returns null for a non-text editor or a null id.
	 */
	final protected IAction getAction(IEditorPart activeEditor, String actionId) {
		return (activeEditor instanceof ITextEditor) && (actionId != null) ? ((ITextEditor) activeEditor).getAction(actionId) : null;
	}
}
