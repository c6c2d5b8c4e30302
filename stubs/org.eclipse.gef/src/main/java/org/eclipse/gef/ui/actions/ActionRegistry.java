// Stand-in for GEF's org.eclipse.gef (served by no registry): the actions of an editor by id.
package org.eclipse.gef.ui.actions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;

public class ActionRegistry {

	private final Map<Object, IAction> actions = new LinkedHashMap<Object, IAction>();

	public void registerAction(IAction action) {
		actions.put(action.getId(), action);
	}

	public void removeAction(IAction action) {
		actions.remove(action.getId());
	}

	public IAction getAction(Object key) {
		return actions.get(key);
	}

	public Iterator getActions() {
		return actions.values().iterator();
	}

	public void dispose() {
		actions.clear();
	}
}
