/*
 * Sets up the menu and toolbar actions of the JSF flow diagram editor. buildActions registers
 * retarget actions for undo, redo, alignment, zoom, size matching, grid visibility, snap to grid
 * and automatic layout. The toolbar and the View menu then fetch these actions by id with
 * getAction, so each id used there needs a matching action registered here. A retarget action has
 * no behaviour of its own: it runs the active part's handler for the same id.
 */
package com.privavik.eclipse.jsf.modeler.action;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.modeling.action.AutoLayoutAction;
import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;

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
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

public class JSFFlowActionBarContributor extends ActionBarContributor {

	protected void buildActions() {
		addRetargetAction(new UndoRetargetAction());
		addRetargetAction(new RedoRetargetAction());

		// There is one alignment action per edge or centre line; the toolbar later shows them in
		// two groups, horizontal (left, centre, right) and vertical (top, middle, bottom).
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
		
		// Grid visibility and snap to grid are check-box actions, so their state shows as a tick
		// in the View menu.
		addRetargetAction(new RetargetAction(
				GEFActionConstants.TOGGLE_GRID_VISIBILITY, GEFMessages.ToggleGrid_Label, IAction.AS_CHECK_BOX));

		// These two ids are plain strings repeated in contributeToMenu; changing one here without
		// the other leaves getAction there with no registered action to find.
		addRetargetAction(new RetargetAction(
				"com.privavik.eclipse.modeling.action.snap_to_grid", ToggleSnapToGridAction.SNAPTOGRID, IAction.AS_CHECK_BOX));

		addRetargetAction(new RetargetAction(
				"com.privavik.eclipse.modeling.action.autolayoutaction", AutoLayoutAction.TEXT, IAction.AS_UNSPECIFIED));
	}

	/**
	 * Global keys let the active editor's own select-all, print and delete handlers run from the
	 * workbench's standard commands; no retarget action is made for them.
	 */
	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
		addGlobalActionKey(ActionFactory.PRINT.getId());
		addGlobalActionKey(ActionFactory.DELETE.getId());
	}

	/**
	 * Zoom in and zoom out are not put on the toolbar, where the zoom combo stands in for them;
	 * they appear only in the View menu.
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

	public void contributeToMenu(IMenuManager menubar) {
		super.contributeToMenu(menubar);
		MenuManager viewMenu = new MenuManager(Messages.JSFFlowActionBarContributor_menu_view);
		viewMenu.add(getAction(GEFActionConstants.ZOOM_IN));
		viewMenu.add(getAction(GEFActionConstants.ZOOM_OUT));
		viewMenu.add(getAction(GEFActionConstants.TOGGLE_GRID_VISIBILITY));
		viewMenu.add(getAction("com.privavik.eclipse.modeling.action.snap_to_grid"));
		viewMenu.add(new Separator());
		viewMenu.add(getAction(GEFActionConstants.MATCH_WIDTH));
		viewMenu.add(getAction(GEFActionConstants.MATCH_HEIGHT));	
		viewMenu.add(new Separator());
		viewMenu.add(getAction("com.privavik.eclipse.modeling.action.autolayoutaction"));
		viewMenu.add(new Separator());
		// The View menu is inserted right after the menubar entry with id "edit", so an entry with
		// that id must already be in the menubar.
		menubar.insertAfter("edit", viewMenu); //$NON-NLS-1$
	}
	

}
