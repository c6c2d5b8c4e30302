/*
 * Builds the right-click menus of the Spring outline and picks edit and creation actions by the
 * tag type that SpringTagUtils reports for the clicked node. Bean and beans nodes, and the
 * document root through contributeAddDocumentChildActions, get the "new" actions listed by
 * SpringContentOutlineConfiguration. The inherited delete action gets a workbench delete icon.
 */
package com.privavik.eclipse.springframework.outline;

import com.privavik.eclipse.springframework.action.EditBeanAction;
import com.privavik.eclipse.springframework.action.NewPropertyAction;
import com.privavik.eclipse.springframework.wizards.SpringWizardUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.ui.internal.actions.AbstractNodeActionManager;
import org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SpringNodeActionManager manages the right click popup menus for the 
 * various nodes of a spring config file.
 */

public class SpringNodeActionManager extends XMLNodeActionManager {

	/**
	 * The viewer's input must be the IStructuredModel of the edited document, or the cast fails.
	 */
	public SpringNodeActionManager(Viewer viewer) {
		super((IStructuredModel) viewer.getInput(), viewer);
	}
	
	protected void contributeEditActions(IMenuManager menu, Node node) {
		// tag type codes as returned by SpringTagUtils.getTagType
		switch (SpringTagUtils.getTagType(node)) {		
		  case SpringTagUtils.BEAN:
		      // The edit wizard is offered only when isSpring2Config is false for the element,
		      // while the new-bean and new-property actions are added either way.
		      if(!SpringWizardUtils.isSpring2Config((Element)node))
		    	  contributeAction(menu, new EditBeanAction(fViewer, (Element)node));
			  menu.add(new Separator());
			  addNewBeanActions(menu);
			  menu.add(new Separator());
			  contributeAction(menu, new NewPropertyAction(fViewer, (Element)node));
			  break;
		  case SpringTagUtils.PROPERTY:
		      if(!SpringWizardUtils.isSpring2Config((Element)node))
		          contributeAction(menu, new EditBeanAction(fViewer, (Element)node));
			  menu.add(new Separator());
			  break;
		  // With no break, a beans node falls through to the default case, so its new-bean actions
		  // are followed by a closing separator.
		  case SpringTagUtils.BEANS:
			  menu.add(new Separator());
			  addNewBeanActions(menu);
		  default:
			  menu.add(new Separator());
			  break;
		}
	}
	
	/**
	 * @see org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager#contributeAddDocumentChildActions(IMenuManager, Document, int, int)
	 * Overridden to add other actions
	 */
	protected void contributeAddDocumentChildActions(IMenuManager menu, Document document, int ic, int vc) {
		// Spring actions are placed above the inherited add-child entries, with a separator
		// between them.
		addNewBeanActions(menu);
		menu.add(new Separator());
		super.contributeAddDocumentChildActions(menu, document, ic, vc);
	}
	
	private void addNewBeanActions(IMenuManager menu) {
		// Each menu build gets fresh action objects bound to this manager's viewer.
		List aList = SpringContentOutlineConfiguration.getNewActions(fViewer);
		Iterator iter = aList.iterator();
		while (iter.hasNext()) {
			contributeAction(menu, (Action)iter.next());
		}
	}	
	
	/**
	 * @see org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager#createDeleteAction(java.util.List)
	 * Changed the icon of the delete action
	 */
	protected Action createDeleteAction(List nodes) {
		// The cast expects the superclass to return its DeleteAction, and only the image is
		// changed, so the inherited delete behaviour stays.
		AbstractNodeActionManager.DeleteAction action =
			(AbstractNodeActionManager.DeleteAction) super.createDeleteAction(nodes);
		action.setImageDescriptor (
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_TOOL_DELETE")
				);
		return action;
	}
}
