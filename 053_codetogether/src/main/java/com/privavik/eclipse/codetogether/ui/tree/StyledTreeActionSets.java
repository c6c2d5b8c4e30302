/*
 * Creates tree actions from a label, a web icon ID and callbacks, caching the icon descriptors per
 * ID in a map owned by each instance until dispose empties it. Each action runs the handler on
 * execute and asks the optional check for enablement. StyledTreeActionSet pairs a default action
 * with further actions.
 */
package com.privavik.eclipse.codetogether.ui.tree;

import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.IconImageDescriptor;
import com.privavik.eclipse.codetogether.webicons.StandardIconDefinition;
import com.privavik.eclipse.codetogether.webicons.WebIcon;
import com.privavik.eclipse.codetogether.webicons.XY;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Production of action snippets for styled trees.
 */
public abstract class StyledTreeActionSets {

	public interface Handler {
		public void run(Object node);
	}
	
	public interface Enabled {
		public boolean enabled(Object node);
	}
	
	protected StyledTreeActionSets() {
		
	}
	
	/**
	 * After clearing, the next action call for an icon ID builds fresh descriptors; actions
	 * already made keep their old ones.
	 */
	public void dispose() {
		imageCache.clear();
	}

	public IStyledTreeAction action(String label, String icon, Handler handler) {
		return action(label,icon,handler,null);
	}
	
	public IStyledTreeAction action(String label, String icon,
			final Handler handler, final Enabled enabled) {

		// retrieve icons
		IconCache iconCache = imageCache.get(icon);
		// The first request for an icon ID builds both descriptors; later requests reuse the same
		// instances, so actions sharing an icon share descriptors.
		if (iconCache == null) {
			iconCache = new IconCache();
			WebIcon mainIcon = WebIcon.lookupByID(icon, true);
			iconCache.image = mainIcon.createImageDescriptor(IconColor.foreground, 12);
			StandardIconDefinition iconDefinition = new StandardIconDefinition();
			iconDefinition.getIcon().setIcon(mainIcon);
			iconDefinition.setSize(new XY(14.0F, 14.0F));
			iconCache.descriptor = new IconImageDescriptor(iconDefinition);
			imageCache.put(icon, iconCache);
		}
		
		StyledTreeAction action = new StyledTreeAction(label,iconCache.image,iconCache.descriptor) {
			@Override
			public void execute(Object node) {
				// The handler is not checked when the action is made, so a null handler fails only
				// here with a NullPointerException.
				handler.run(node);
			}

			@Override
			public boolean isEnabled(Object node) {
				if (enabled != null && !enabled.enabled(node))
					return false;
				return true;
			}
		};
		return action;
	}

	private Map<String, IconCache> imageCache = new HashMap<String, IconCache>();
	
	class IconCache {
		ImageDescriptor image;
		ImageDescriptor descriptor;
	}
	
	public static final class StyledTreeActionSet {
		public final IStyledTreeAction defaultAction;
		public final IStyledTreeAction[] actions;

		public StyledTreeActionSet(IStyledTreeAction defaultAction,
				IStyledTreeAction... actions) {
			this.defaultAction = defaultAction;
			this.actions = actions;
		}
	}	
}
