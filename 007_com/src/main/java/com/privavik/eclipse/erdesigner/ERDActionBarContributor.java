/*
 * Registers the diagram editor's retarget actions once, then places them by id on the toolbar, a
 * new View menu and the Navigate menu. A retarget action has no behaviour of its own. It forwards
 * to the handler that the active editor part registers under the same id, and it stays disabled
 * while no such handler exists. So buildActions must run before the contribute methods, and every
 * id passed to getAction there must equal one registered in buildActions. declareGlobalActionKeys
 * hooks standard workbench commands that the editor handles without a toolbar entry.
 */
package com.privavik.eclipse.erdesigner;

import com.privavik.eclipse.erdesigner.actions.AutoLayoutAction;
import com.privavik.eclipse.erdesigner.actions.RefreshERDAction;
import com.privavik.eclipse.erdesigner.actions.ShowTablesAction;
import com.privavik.eclipse.erdesigner.actions.ToggleLabelVisibilitAction;
import com.privavik.eclipse.erdesigner.actions.ToggleSnapToGridAction;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.MatchHeightRetargetAction;
import org.eclipse.gef.ui.actions.MatchWidthRetargetAction;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.LabelRetargetAction;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Contributes the ER designer's retargeted actions to the toolbar and the
 * workbench menus.
 */
public class ERDActionBarContributor extends ActionBarContributor {

	/**
	 * Each GEF action class supplies its own id, so the six alignment actions register as the
	 * ALIGN_* ids and the zoom and match actions as the ids the toolbar and menus look up below.
	 */
	protected void buildActions() {
		addRetargetAction(new UndoRetargetAction());
		addRetargetAction(new RedoRetargetAction());
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));
		addRetargetAction(new ZoomInRetargetAction());
		addRetargetAction(new ZoomOutRetargetAction());
		
		addRetargetAction(new MatchWidthRetargetAction());
		addRetargetAction(new MatchHeightRetargetAction());
		
		// Check-box style makes the item show a checked state kept by the active editor's handler.
		// The two plugin-specific ids here reappear as literals in contributeToMenu and must stay
		// identical.
		addRetargetAction(new RetargetAction(GEFActionConstants.TOGGLE_GRID_VISIBILITY, GEFMessages.ToggleGrid_Label, IAction.AS_CHECK_BOX));
		addRetargetAction(new RetargetAction("com.privavik.eclipse.erdesigner.snap_to_grid", ToggleSnapToGridAction.SNAPTOGRID, IAction.AS_CHECK_BOX)); //$NON-NLS-1$
		addRetargetAction(new RetargetAction("com.privavik.eclipse.erdesigner.toggle_label_visiblity", ToggleLabelVisibilitAction.LABEL, IAction.AS_CHECK_BOX)); //$NON-NLS-1$
		// These three pass the constant as both id and text, so the constant's string is also the
		// label the menu shows.
		addRetargetAction(new RetargetAction(AutoLayoutAction.ORGANIC_LAYOUT, AutoLayoutAction.ORGANIC_LAYOUT, IAction.AS_UNSPECIFIED));
		addRetargetAction(new RetargetAction(RefreshERDAction.REFRESH_ERD, RefreshERDAction.REFRESH_ERD, IAction.AS_UNSPECIFIED));
		addRetargetAction(new RetargetAction(ShowTablesAction.SELECT_TABLES, ShowTablesAction.SELECT_TABLES, IAction.AS_UNSPECIFIED));
	}

	/**
	 * Separators split the toolbar into undo/redo with zoom, horizontal alignment, vertical
	 * alignment and size matching. The zoom combo is bound to the page, so it follows whichever
	 * part is active.
	 */
	public void contributeToToolBar(IToolBarManager tbm) {
		tbm.add(getAction(ActionFactory.UNDO.getId()));
		tbm.add(getAction(ActionFactory.REDO.getId()));
		tbm.add(new ZoomComboContributionItem(getPage()));

		tbm.add(new Separator());

		tbm.add(getAction(GEFActionConstants.ALIGN_LEFT));
		tbm.add(getAction(GEFActionConstants.ALIGN_CENTER));
		tbm.add(getAction(GEFActionConstants.ALIGN_RIGHT));

		tbm.add(new Separator());

		tbm.add(getAction(GEFActionConstants.ALIGN_TOP));
		tbm.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
		tbm.add(getAction(GEFActionConstants.ALIGN_BOTTOM));

		tbm.add(new Separator());

		tbm.add(getAction(GEFActionConstants.MATCH_WIDTH));
		tbm.add(getAction(GEFActionConstants.MATCH_HEIGHT));
	}
	
	/**
	 * Registering these ids lets the active editor's own select-all, print and delete handlers
	 * answer the workbench's standard commands.
	 */
	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
		addGlobalActionKey(ActionFactory.PRINT.getId());
		addGlobalActionKey(ActionFactory.DELETE.getId());
	}
	
	@Override
	public void contributeToMenu(IMenuManager menubar) {
		// Calling the base first keeps its menu contributions in place before the View menu is
		// inserted.
		super.contributeToMenu(menubar);
		
		//add the menu items
		MenuManager viewMenu = new MenuManager(Messages.ERDActionBarContributor_menu_view);
		// Each literal must equal an id registered in buildActions, or the lookup finds no action
		// for that entry.
		viewMenu.add(getAction("org.eclipse.gef.zoom_in")); //$NON-NLS-1$
		viewMenu.add(getAction("org.eclipse.gef.zoom_out")); //$NON-NLS-1$
		viewMenu.add(getAction("org.eclipse.gef.toggle_grid_visibility")); //$NON-NLS-1$
		viewMenu.add(getAction("com.privavik.eclipse.erdesigner.snap_to_grid")); //$NON-NLS-1$
		viewMenu.add(getAction("com.privavik.eclipse.erdesigner.toggle_label_visiblity")); //$NON-NLS-1$
		viewMenu.add(new Separator());
		viewMenu.add(getAction("org.eclipse.gef.match.width")); //$NON-NLS-1$
		viewMenu.add(getAction("org.eclipse.gef.match.height")); //$NON-NLS-1$
		viewMenu.add(new Separator());
		viewMenu.add(getAction(AutoLayoutAction.ORGANIC_LAYOUT));
		viewMenu.add(new Separator());
		viewMenu.add(getAction(RefreshERDAction.REFRESH_ERD));
		// Inserting after the item with id edit puts the View menu directly after the Edit menu,
		// so the menubar must already hold that id.
		menubar.insertAfter("edit", viewMenu); //$NON-NLS-1$
		
		IMenuManager navigateMenu = menubar.findMenuUsingPath("navigate"); //$NON-NLS-1$

		// Select-tables goes into the Navigate menu's OPEN_EXT group instead of the View menu.
		navigateMenu.appendToGroup(IWorkbenchActionConstants.OPEN_EXT, getAction(ShowTablesAction.SELECT_TABLES));
	}
	
	private class ShowTablesRetargetAction extends LabelRetargetAction {
		public ShowTablesRetargetAction() {
			super(ShowTablesAction.SELECT_TABLES, Messages.ERDActionBarContributor_action_select_tables_title);

			setImageDescriptor(ImageDescriptor.createFromURL(SQLExplorerImages.getShowTablesIcon()));
			setToolTipText(Messages.ERDActionBarContributor_action_select_tables_tooltip);
		}
		
		public boolean isEnabled() {
			return true;
		}
	}
}
