// Stand-in for GEF's org.eclipse.gef (served by no registry): an editor that shows a graphical viewer, with an edit domain (command stack) and its actions.
package org.eclipse.gef.ui.parts;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public abstract class GraphicalEditor extends EditorPart implements CommandStackListener, ISelectionListener {

	private DefaultEditDomain editDomain;
	private GraphicalViewer graphicalViewer;
	private ActionRegistry actionRegistry;
	private final List selectionActions = new ArrayList();
	private final List stackActions = new ArrayList();
	private final List propertyActions = new ArrayList();

	protected void setEditDomain(DefaultEditDomain ed) {
		editDomain = ed;
		getCommandStack().addCommandStackListener(this);
	}

	protected DefaultEditDomain getEditDomain() {
		return editDomain;
	}

	protected CommandStack getCommandStack() {
		return editDomain.getCommandStack();
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		site.getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		initializeActionRegistry();
	}

	protected void initializeActionRegistry() {
		createActions();
		updateActions(propertyActions);
		updateActions(stackActions);
	}

	/** Registers Undo, Redo and Delete. */
	protected void createActions() {
		ActionRegistry registry = getActionRegistry();
		IAction action = new UndoAction(this);
		registry.registerAction(action);
		stackActions.add(action.getId());
		action = new RedoAction(this);
		registry.registerAction(action);
		stackActions.add(action.getId());
		action = new DeleteAction(this);
		registry.registerAction(action);
		selectionActions.add(action.getId());
	}

	protected ActionRegistry getActionRegistry() {
		if (actionRegistry == null)
			actionRegistry = new ActionRegistry();
		return actionRegistry;
	}

	protected List getSelectionActions() {
		return selectionActions;
	}

	protected List getStackActions() {
		return stackActions;
	}

	protected List getPropertyActions() {
		return propertyActions;
	}

	protected void updateActions(List actionIds) {
		for (Object id : actionIds) {
			IAction action = getActionRegistry().getAction(id);
			if (action instanceof UpdateAction)
				((UpdateAction) action).update();
		}
	}

	public void createPartControl(Composite parent) {
		createGraphicalViewer(parent);
	}

	protected void createGraphicalViewer(Composite parent) {
		GraphicalViewer viewer = new ScrollingGraphicalViewer();
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	protected void configureGraphicalViewer() {
	}

	/** Makes the viewer the site's selection provider; selection actions follow its selection. */
	protected void hookGraphicalViewer() {
		getSite().setSelectionProvider(getGraphicalViewer());
		getGraphicalViewer().addSelectionChangedListener(e -> {
			for (Object id : selectionActions) {
				IAction action = getActionRegistry().getAction(id);
				if (action instanceof UpdateAction)
					((UpdateAction) action).update();
			}
		});
	}

	protected abstract void initializeGraphicalViewer();

	protected GraphicalViewer getGraphicalViewer() {
		return graphicalViewer;
	}

	protected void setGraphicalViewer(GraphicalViewer viewer) {
		getEditDomain().addViewer(viewer);
		graphicalViewer = viewer;
	}

	public void commandStackChanged(EventObject event) {
		updateActions(stackActions);
		firePropertyChange(PROP_DIRTY);
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (getSite() != null && this.equals(getSite().getPage().getActiveEditor()))
			updateActions(selectionActions);
	}

	public Object getAdapter(Class type) {
		if (type == GraphicalViewer.class)
			return getGraphicalViewer();
		if (type == CommandStack.class)
			return getCommandStack();
		if (type == ActionRegistry.class)
			return getActionRegistry();
		return super.getAdapter(type);
	}

	public boolean isDirty() {
		return getCommandStack().isDirty();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void doSaveAs() {
	}

	public void setFocus() {
		if (getGraphicalViewer() != null && getGraphicalViewer().getControl() != null)
			getGraphicalViewer().getControl().setFocus();
	}

	public void dispose() {
		getCommandStack().removeCommandStackListener(this);
		if (getSite() != null)
			getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		getActionRegistry().dispose();
		super.dispose();
	}
}
