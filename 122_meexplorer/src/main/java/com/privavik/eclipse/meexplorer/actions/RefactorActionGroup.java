/*
 * Contributes Rename and Move resource actions to the explorer's context menu and global action
 * bars. The constructor creates both actions once; they share a shell provider, and the rename
 * action also gets the tree. fillContextMenu builds a fresh Refactor submenu each time the menu is
 * filled. fillActionBars and updateActionBars pass the current context selection to both actions,
 * so their enablement follows it. A context must be set before either fill method runs, because
 * both read its selection.
 */
package com.privavik.eclipse.meexplorer.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.actions.MoveResourceAction;
import org.eclipse.ui.actions.RenameResourceAction;
import org.eclipse.ui.ide.ResourceSelectionUtil;

public class RefactorActionGroup extends ActionGroup {

	public static final String REFACTOR_MENU_ID = "com.privavik.eclipse.meexplorer.refactoring.menu";

	private RenameResourceAction renameAction;
	private MoveResourceAction moveAction;
	private Shell shell;
	private Tree tree;
	
	public RefactorActionGroup(Shell aShell, Tree aTree) {
	    shell = aShell;
	    tree = aTree;
		// makeActions runs after shell and tree are assigned, because the rename action receives
		// the tree and the shell provider reads the shell field.
		makeActions();
	}
	
	public void fillContextMenu(IMenuManager menu) {
        IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
        // Needs a non-empty selection made only of projects, folders or files; an empty selection
        // or any other element type adds no submenu.
        boolean anyResourceSelected = !selection.isEmpty() && ResourceSelectionUtil.allResourcesAreOfType(selection, IResource.PROJECT | IResource.FOLDER | IResource.FILE);
        
        if (anyResourceSelected) {
	        // A new submenu manager is created on each fill and placed in the reorganize group,
	        // with a separator inserted before it by its id.
	        MenuManager refactorSubmenu = new MenuManager("Refac&tor", REFACTOR_MENU_ID);
	        menu.appendToGroup(IWorkbenchActionConstants.GROUP_REORGANIZE, refactorSubmenu);
	        menu.insertBefore(REFACTOR_MENU_ID, new Separator());
	        
	        // Each action updates its enablement from the selection before it is added, so the
	        // submenu shows it enabled or greyed for this selection.
	        renameAction.selectionChanged(selection);
	        refactorSubmenu.add(renameAction);
	        
	        moveAction.selectionChanged(selection);
	        refactorSubmenu.add(moveAction);
        }
	}

	public void fillActionBars(IActionBars actionBars) {
        updateActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveAction);
	    actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(),	renameAction);
	}

	protected void makeActions() {		
	    // The provider returns the shell field at call time, so both actions open their dialogs on
	    // the shell given to the constructor.
	    IShellProvider sp = new IShellProvider() {
	        public Shell getShell() {
	            return shell;
	        }
	    };		
	    
	    moveAction = new MoveResourceAction(sp);
	    // The definition ids tie the actions to the workbench Move and Rename commands and their
	    // key bindings.
	    moveAction.setActionDefinitionId(ActionFactory.MOVE.getCommandId());	  

	    renameAction = new RenameResourceAction(sp, tree);
	    renameAction.setActionDefinitionId(ActionFactory.RENAME.getCommandId());	    
	}

	public void updateActionBars() {
		// The context selection must be an IStructuredSelection, or the cast throws
		// ClassCastException.
		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
	    moveAction.selectionChanged(selection);
	    renameAction.selectionChanged(selection);
	}	
}
