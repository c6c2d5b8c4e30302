/*
 * Builds a tree action labelled with the given title whose images come from the web icon with the
 * given ID, built the same way as in StyledTreeActionSets but without caching; it stays enabled
 * for every node through the inherited isEnabled.
 */
package com.privavik.eclipse.codetogether.ui.tree;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.IconImageDescriptor;
import com.privavik.eclipse.codetogether.webicons.StandardIconDefinition;
import com.privavik.eclipse.codetogether.webicons.WebIcon;
import com.privavik.eclipse.codetogether.webicons.XY;

import org.eclipse.jface.resource.ImageDescriptor;

public class OpenURLAction {

	public static IStyledTreeAction create(final String url, String title, String icon) {
		WebIcon mainIcon = WebIcon.lookupByID(icon, true);
		ImageDescriptor descriptor = mainIcon.createImageDescriptor(IconColor.foreground, 12);

		StandardIconDefinition iconDefinition = new StandardIconDefinition();
		iconDefinition.getIcon().setIcon(mainIcon);
		// This 14 by 14 descriptor is passed third, so it becomes the menu image; the 12-pixel one
		// is the tree image.
		iconDefinition.setSize(new XY(14.0F, 14.0F));
		IconImageDescriptor iconDescriptor = new IconImageDescriptor(iconDefinition);
		
		IStyledTreeAction action = new StyledTreeAction(title,descriptor,iconDescriptor) {			
			@Override
			public void execute(Object node) {
				try {
					CodeTogetherCore.log("Opening URL, not implemented: "+url);
				} catch (Exception e) {
					CodeTogetherCore.log(e);
				}				
			}			
		};
		return action;
	}
}
