/*
 * Hides navigation bar items from a JFace viewer when their kind is in the hidden-kinds list or
 * any of their kind modifiers is in the hidden-modifiers list. Elements that are not navigation
 * bar items always pass. The add and remove methods edit the two lists, and select reads them on
 * every call.
 */
package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.services.language.NavigationBarItem;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ScriptElementFilter extends ViewerFilter {
	private List<ScriptElementKind> hiddenKinds = new ArrayList<ScriptElementKind>();
	private List<ScriptElementKindModifier> hiddenKindModifiers = new ArrayList<ScriptElementKindModifier>();
	
	public boolean select(Viewer viewer, Object parentElement,
			Object element) {
		if (element instanceof NavigationBarItem) {
			NavigationBarItem item = (NavigationBarItem) element;
			// A hidden kind rejects the item before its modifiers are checked.
			if (hiddenKinds.contains(item.getKind())) {
				return false;
			}
			
			// One hidden modifier is enough to reject the item, even if its kind is allowed.
			for (ScriptElementKindModifier modifier : item.getKindModifiers()) {
				if (hiddenKindModifiers.contains(modifier)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public void addHiddenKind(ScriptElementKind kind) {
		// Skipping duplicates keeps the list set-like, so the single remove below is enough to
		// clear a kind.
		if (!hiddenKinds.contains(kind)) {
			hiddenKinds.add(kind);
		}
	}
	
	public void removeHiddenKind(ScriptElementKind kind) {
		if (hiddenKinds.contains(kind)) {
			hiddenKinds.remove(kind);
		}
	}

	public void addHiddenKindModifier(ScriptElementKindModifier kindModifier) {
		if (!hiddenKindModifiers.contains(kindModifier)) {
			hiddenKindModifiers.add(kindModifier);
		}
	}
	
	public void removeHiddenKindModifier(ScriptElementKindModifier kindModifier) {
		if (hiddenKindModifiers.contains(kindModifier)) {
			hiddenKindModifiers.remove(kindModifier);
		}
	}
}
