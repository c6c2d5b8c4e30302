/*
 * Action-bar contributor for a JSF page designer that adds a Refactor submenu with Rename and Move
 * entries. It also keeps the inherited contributor's toolbar items off the real toolbar. init
 * wraps the workbench action bars so that menus, the status line and global handlers pass through,
 * while the toolbar discards whatever is added to it. The constructor builds the retarget actions
 * and the submenu once, and addToMenu places the submenu. Each setInnerActivePage call then points
 * both actions at the matching actions of the newly active text editor.
 */
package com.privavik.eclipse.jsf.designer.editors;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jst.jsp.ui.internal.JSPUIMessages;
import org.eclipse.jst.pagedesigner.editors.actions.PageDesignerActionBarContributor2;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

public class JSFDesignerEditorContributor extends PageDesignerActionBarContributor2 {

	/**
	 * Toolbar manager whose add overloads drop every action and contribution item, so nothing
	 * handed to it is shown.
	 */
	private static class DummyToolBarManager extends ToolBarManager {
		public void add(IAction action) { }
		public void add(IContributionItem item) { }
	}
	
	/**
	 * Delegating IActionBars: every call goes to the wrapped bars except getToolBarManager, which
	 * hands out a new discarding toolbar on each call.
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
		// Passing the wrapper instead of the real bars is what keeps toolbar contributions made by
		// the superclass from reaching the workbench toolbar.
		super.init(new DummyActionBars(actionBars));
	}

	private RetargetTextEditorAction renameElementAction = null;

	private RetargetTextEditorAction moveElementAction = null;

	private IMenuManager refactorMenu = null;

	/**
	 * Editor ids handed to the superclass through getExtensionIDs.
	 */
	private static final String[] EDITOR_IDS = new String[] {
		"org.eclipse.jst.jsp.core.jspsource.source", //$NON-NLS-1$
		"org.eclipse.wst.sse.ui.StructuredTextEditor" //$NON-NLS-1$
	};
	
	public JSFDesignerEditorContributor() {
		super();

		ResourceBundle bundle = JSPUIMessages.getResourceBundle();

		// Labels come from the JSP UI bundle under the "RenameElement_" and "MoveElement_" key
		// prefixes. The definition ids tie the actions to the JDT rename and move commands and
		// their key bindings. PlatformUI.getWorkbench requires a running workbench, so this
		// contributor can only be built inside one.
		renameElementAction = new RetargetTextEditorAction(bundle, "RenameElement_"); //$NON-NLS-1$
		renameElementAction.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.rename.element"); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(renameElementAction, "org.eclipse.jst.jsp.ui.jspr0010"); //$NON-NLS-1$

		moveElementAction = new RetargetTextEditorAction(bundle, "MoveElement_"); //$NON-NLS-1$
		moveElementAction.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.move.element"); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(moveElementAction, "org.eclipse.jst.jsp.ui.jspr0020"); //$NON-NLS-1$

		// The submenu id matches the JDT refactoring menu id, and the submenu holds the two
		// retarget actions created above.
		refactorMenu = new MenuManager(JSPUIMessages.ActionContributorJSP_0, "org.eclipse.jdt.ui.refactoring.menu"); //$NON-NLS-1$
		refactorMenu.add(renameElementAction);
		refactorMenu.add(moveElementAction);
	}

	protected String[] getExtensionIDs() {
		return EDITOR_IDS;
	}
	
	protected void addToMenu(IMenuManager menu) {
		// Places the Refactor submenu directly after the menu's "edit" group or item.
		menu.insertAfter("edit", refactorMenu); //$NON-NLS-1$
	}

	@Override
	public void setInnerActivePage(IEditorPart activeEditor) {
		super.setInnerActivePage(activeEditor);
		// Retargets both actions on every page switch. When the new page is not a text editor, the
		// handler becomes null and the actions are left without a target.
		renameElementAction.setAction(getAction(activeEditor, "RenameElement")); //$NON-NLS-1$
		moveElementAction.setAction(getAction(activeEditor, "MoveElement")); //$NON-NLS-1$
	}
	
	/**
	 * Returns null unless the editor is an ITextEditor and an id is given; otherwise returns the
	 * editor's own action registered under that id.
	 */
	final protected IAction getAction(IEditorPart activeEditor, String actionId) {
		return (activeEditor instanceof ITextEditor) && (actionId != null) ? ((ITextEditor) activeEditor).getAction(actionId) : null;
	}
}
