/*
 * Fills the right-click menu of the flow diagram editor from actions held in a shared registry. On
 * each build it installs the standard GEF groups. It then adds undo and redo unconditionally, and
 * adds delete, reset routing, properties and open only when they are enabled. Last come a
 * navigation rule wizard action, created once and reused, and a fresh image export action at the
 * end of the menu. The editor part supplies both the model for the wizard and the target of the
 * export.
 */
package com.privavik.eclipse.jsf.modeler.core;

import com.privavik.eclipse.jsf.action.OpenWizardAction;
import com.privavik.eclipse.modeling.action.ExportImageAction;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class JSFFlowContextMenuProvider extends ContextMenuProvider 
{
	private ActionRegistry actionRegistry;
	private IAction navRuleAction;
	private EditorPart editorPart;
	
	public JSFFlowContextMenuProvider(EditPartViewer viewer, ActionRegistry actionRegistry,EditorPart editorPart) {
		super(viewer);
		this.actionRegistry = actionRegistry;
		this.editorPart = editorPart;
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void buildContextMenu(IMenuManager menu) {
		
		// The groups must exist before appendToGroup is called with their ids, so this step comes
		// first.
		GEFActionConstants.addStandardActionGroups(menu);
        
        IAction action = actionRegistry.getAction(ActionFactory.UNDO.getId());
        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
        
        action = actionRegistry.getAction(ActionFactory.REDO.getId());
        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
        
        action = actionRegistry.getAction(ActionFactory.DELETE.getId());
        // Delete goes into the undo group, not the edit group, and is left out while it is
        // disabled.
        if (action.isEnabled()) {
        	menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
        }

        action = actionRegistry.getAction("com.privavik.eclipse.modeling.action.resetrouting"); //$NON-NLS-1$
        if (action.isEnabled()) {
        	menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
        }        
               
        action = actionRegistry.getAction("com.privavik.eclipse.modeling.action.properties"); //$NON-NLS-1$
        if (action.isEnabled()) {
        	menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
        }
        
        action = actionRegistry.getAction("com.privavik.eclipse.modeling.action.open"); //$NON-NLS-1$
        if (action.isEnabled()) {
        	menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
        }
        
        // Built on the first menu build and kept in the field, so later menus reuse the same
        // wizard action bound to the same model.
        if (navRuleAction == null) {
        	// 7 is the navigation rule wizard type
        	navRuleAction = new OpenWizardAction((IDOMModel)editorPart.getAdapter(structuredModelClass!=null?structuredModelClass:(structuredModelClass= JSFFlowContextMenuProvider.getClassForName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel"))),7,"icons/obj16/navrule.gif");//$NON-NLS-1$
        }
        // Added by the literal id of the standard add group, which was created above.
        menu.appendToGroup("group.add", navRuleAction);  //$NON-NLS-1$
        // A new export action is made on every build and appended after all groups rather than
        // into one of them.
        action = new ExportImageAction(editorPart); 
        menu.add(action);        
        
	}
	
	/**
	 * Static cache of the model interface class looked up by name, shared by all providers, so the
	 * lookup runs once.
	 */
	static Class structuredModelClass;
    /**
     * Loads a class by name, turning the checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError that carries the same message.
     */
    static Class getClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
