/*
 * Gives the outline view of a Spring beans file a Spring node action manager and adds Spring "new"
 * actions to the outline's context menu. This menu and SpringNodeActionManager both draw on
 * getNewActions, which builds a fresh list of four actions bound to the given viewer on each call.
 */
package com.privavik.eclipse.springframework.outline;

import com.privavik.eclipse.springframework.action.NewSpringBeanAction;
import com.privavik.eclipse.springframework.action.NewSpringDSSFAction;
import com.privavik.eclipse.springframework.action.NewSpringDataSourceAction;
import com.privavik.eclipse.springframework.action.NewSpringSessionFactoryAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager;
import org.springframework.ide.eclipse.beans.ui.editor.outline.BeansContentOutlineConfiguration;

/**
 * Provides our own configuration for the content outline.
 */

public class SpringContentOutlineConfiguration extends BeansContentOutlineConfiguration {
	
	/**
	 * Returns new instances on every call, in a fixed order: bean, data source, session factory,
	 * then the combined data source and session factory action, so each menu gets its own action
	 * objects.
	 */
	public static List getNewActions (IInputProvider viewer)
	{
		List aList = new ArrayList();
		IAction action;
		
		action = new NewSpringBeanAction(viewer);
		aList.add(action);

		action = new NewSpringDataSourceAction(viewer);
		aList.add(action);

		action = new NewSpringSessionFactoryAction(viewer);
		aList.add(action);

	    action = new NewSpringDSSFAction(viewer);
		aList.add(action);
		
		return aList;
	}
	


	/**
	 * Replaces the inherited manager, so right-click menus on outline nodes come from
	 * SpringNodeActionManager.
	 */
	protected XMLNodeActionManager createNodeActionManager(TreeViewer treeViewer) {
		return new SpringNodeActionManager(treeViewer);
	}
	
	 /**
	  * @see org.eclipse.wst.xml.ui.internal.contentoutline.XMLContentOutlineConfiguration#createMenuContributions(TreeViewer)
	  * Overriding to add more actions to the spring tree
	  */
	protected IContributionItem[] createMenuContributions(TreeViewer viewer) {

	   viewer.getInput();
	   
	   Collection items = new LinkedList();
	   // Inherited items come first, and a null array from the superclass is treated as empty.
	   IContributionItem[] superItems = super.createMenuContributions(viewer);
	   if (superItems != null) {
		   items.addAll(Arrays.asList(superItems));
	   }
	   List aList = getNewActions(viewer);
	   // getNewActions always returns four actions, so the separator is always added between the
	   // inherited items and the Spring actions.
	   if (aList.size() > 0){
		   items.add(new Separator());
	   }
	   Iterator iter = aList.iterator();
	   while (iter.hasNext()) {
		  items.add(new ActionContributionItem((IAction)iter.next()));
	   }	
	   
	   IContributionItem[] all = (IContributionItem[])items.toArray(new IContributionItem[items.size()]);
	    
	   return all;
	}		
}
