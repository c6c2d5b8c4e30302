// Stand-in for GEF's org.eclipse.gef (served by no registry): the action bar contributor of a graphical editor: retarget actions follow the active editor's actions by id.
package org.eclipse.gef.ui.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.part.EditorActionBarContributor;

public abstract class ActionBarContributor extends EditorActionBarContributor {

	private final Map<String, IAction> actions = new HashMap<String, IAction>();
	private final List<RetargetAction> retargetActions = new ArrayList<RetargetAction>();
	private final List<String> globalActionKeys = new ArrayList<String>();

	public void init(IActionBars bars) {
		buildActions();
		declareGlobalActionKeys();
		super.init(bars);
	}

	protected abstract void buildActions();

	protected abstract void declareGlobalActionKeys();

	protected void addAction(IAction action) {
		actions.put(action.getId(), action);
	}

	protected void addRetargetAction(RetargetAction action) {
		addAction(action);
		retargetActions.add(action);
		getPage().addPartListener(action);
	}

	protected void addGlobalActionKey(String key) {
		globalActionKeys.add(key);
	}

	protected IAction getAction(String id) {
		return actions.get(id);
	}

	/** Hands the editor's own actions (from its ActionRegistry) to the global handlers. */
	public void setActiveEditor(IEditorPart editor) {
		ActionRegistry registry = editor == null ? null : editor.getAdapter(ActionRegistry.class);
		IActionBars bars = getActionBars();
		for (RetargetAction action : retargetActions)
			bars.setGlobalActionHandler(action.getId(), registry == null ? null : registry.getAction(action.getId()));
		for (String key : globalActionKeys)
			bars.setGlobalActionHandler(key, registry == null ? null : registry.getAction(key));
		bars.updateActionBars();
	}

	public void dispose() {
		for (RetargetAction action : retargetActions) {
			getPage().removePartListener(action);
			action.dispose();
		}
		retargetActions.clear();
		actions.clear();
	}
}
