// Stand-in for GEF's org.eclipse.gef (served by no registry): the edit part tree: children follow the model's children, edit policies give commands and feedback.
package org.eclipse.gef.editparts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

public abstract class AbstractEditPart implements EditPart, org.eclipse.gef.RequestConstants {

	private Object model;
	private EditPart parent;
	private boolean active;
	private int selected;
	protected List children;
	private final Map<Object, EditPolicy> policies = new LinkedHashMap<Object, EditPolicy>();

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public EditPart getParent() {
		return parent;
	}

	public void setParent(EditPart parent) {
		this.parent = parent;
	}

	public List getChildren() {
		if (children == null)
			return Collections.EMPTY_LIST;
		return children;
	}

	public RootEditPart getRoot() {
		return parent == null ? null : parent.getRoot();
	}

	public EditPartViewer getViewer() {
		RootEditPart root = getRoot();
		return root == null ? null : root.getViewer();
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		active = true;
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			p.activate();
		for (Object child : new ArrayList(getChildren()))
			((EditPart) child).activate();
	}

	public void deactivate() {
		for (Object child : new ArrayList(getChildren()))
			((EditPart) child).deactivate();
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			p.deactivate();
		active = false;
	}

	/** Registers the part, creates its edit policies, readies its children and refreshes. */
	public void addNotify() {
		register();
		createEditPolicies();
		for (Object child : new ArrayList(getChildren()))
			((EditPart) child).addNotify();
		refresh();
	}

	public void removeNotify() {
		if (selected != SELECTED_NONE && getViewer() != null)
			getViewer().deselectAll();
		for (Object child : new ArrayList(getChildren()))
			((EditPart) child).removeNotify();
		unregister();
	}

	protected void register() {
		if (getViewer() != null)
			getViewer().getEditPartRegistry().put(getModel(), this);
	}

	protected void unregister() {
		if (getViewer() != null && getViewer().getEditPartRegistry().get(getModel()) == this)
			getViewer().getEditPartRegistry().remove(getModel());
	}

	protected abstract void createEditPolicies();

	public void refresh() {
		refreshVisuals();
		refreshChildren();
	}

	protected void refreshVisuals() {
	}

	protected List getModelChildren() {
		return Collections.EMPTY_LIST;
	}

	/** Brings the children in line with the model's children: reuses, reorders, creates and removes. */
	protected void refreshChildren() {
		List modelChildren = getModelChildren();
		Map<Object, EditPart> existing = new HashMap<Object, EditPart>();
		for (Object c : getChildren())
			existing.put(((EditPart) c).getModel(), (EditPart) c);
		int i;
		for (i = 0; i < modelChildren.size(); i++) {
			Object m = modelChildren.get(i);
			if (i < getChildren().size() && ((EditPart) getChildren().get(i)).getModel() == m)
				continue;
			EditPart part = existing.get(m);
			if (part != null && getChildren().contains(part)) {
				reorderChild(part, i);
			} else {
				part = createChild(m);
				if (part != null)
					addChild(part, i);
			}
		}
		List trailing = new ArrayList(getChildren().subList(Math.min(i, getChildren().size()), getChildren().size()));
		for (Object c : trailing)
			removeChild((EditPart) c);
	}

	protected EditPart createChild(Object model) {
		return getViewer().getEditPartFactory().createEditPart(this, model);
	}

	protected void addChild(EditPart child, int index) {
		if (children == null)
			children = new ArrayList();
		if (index == -1 || index > children.size())
			index = children.size();
		children.add(index, child);
		child.setParent(this);
		addChildVisual(child, index);
		child.addNotify();
		if (isActive())
			child.activate();
	}

	protected void removeChild(EditPart child) {
		if (isActive())
			child.deactivate();
		child.removeNotify();
		removeChildVisual(child);
		child.setParent(null);
		children.remove(child);
	}

	protected void reorderChild(EditPart child, int index) {
		removeChildVisual(child);
		children.remove(child);
		children.add(index, child);
		addChildVisual(child, index);
	}

	protected abstract void addChildVisual(EditPart child, int index);

	protected abstract void removeChildVisual(EditPart child);

	public boolean isSelectable() {
		return true;
	}

	public int getSelected() {
		return selected;
	}

	/** Keeps the selection state and tells the selection edit policies (they show or hide their handles). */
	public void setSelected(int value) {
		selected = value;
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			if (p instanceof org.eclipse.gef.editpolicies.SelectionEditPolicy)
				((org.eclipse.gef.editpolicies.SelectionEditPolicy) p).setSelectedState(value);
	}

	public void installEditPolicy(Object role, EditPolicy policy) {
		EditPolicy old = policies.remove(role);
		if (old != null && isActive())
			old.deactivate();
		if (policy == null)
			return;
		policy.setHost(this);
		policies.put(role, policy);
		if (isActive())
			policy.activate();
	}

	public void removeEditPolicy(Object role) {
		installEditPolicy(role, null);
	}

	public EditPolicy getEditPolicy(Object role) {
		return policies.get(role);
	}

	public Command getCommand(Request request) {
		CompoundCommand compound = new CompoundCommand();
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			compound.add(p.getCommand(request));
		return compound.isEmpty() ? null : compound.unwrap();
	}

	public EditPart getTargetEditPart(Request request) {
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values())) {
			EditPart target = p.getTargetEditPart(request);
			if (target != null)
				return target;
		}
		return null;
	}

	public DragTracker getDragTracker(Request request) {
		return null;
	}

	public boolean understandsRequest(Request request) {
		for (EditPolicy p : policies.values())
			if (p.understandsRequest(request))
				return true;
		return false;
	}

	public void performRequest(Request request) {
	}

	public void showSourceFeedback(Request request) {
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			p.showSourceFeedback(request);
	}

	public void eraseSourceFeedback(Request request) {
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			p.eraseSourceFeedback(request);
	}

	public void showTargetFeedback(Request request) {
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			p.showTargetFeedback(request);
	}

	public void eraseTargetFeedback(Request request) {
		for (EditPolicy p : new ArrayList<EditPolicy>(policies.values()))
			p.eraseTargetFeedback(request);
	}

	public Object getAdapter(Class key) {
		return null;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + model + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
