package com.privavik.eclipse.jsf.modeler.core;

import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.action.JSFOpenAction;
import com.privavik.eclipse.jsf.modeler.action.JSFPropertiesAction;
import com.privavik.eclipse.jsf.modeler.model.JSFBasicModel;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowSynchronizer;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.jsf.modeler.part.JSFFlowEditPartFactory;
import com.privavik.eclipse.jsf.modeler.policy.JSFFileDropTargetListener;
import com.privavik.eclipse.modeling.action.AutoLayoutAction;
import com.privavik.eclipse.modeling.action.ResetRoutingAction;
import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;
import com.privavik.eclipse.jsf.preferences.JSFFlowEditorPreferenceChangeListener;
import com.privavik.eclipse.modeling.undo.UnifiedUndoManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IFileEditorInput;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;

/**
 * The design page of the JSF config editor: a graphical editor over the flow diagram of the
 * config's navigation rules, sharing the config editor's unified undo history. The diagram is kept
 * in step with the config by the flow synchronizer; its layout is kept in the model extension file
 * beside the config.
 */
public class JSFFlowEditor extends GraphicalEditor {

	private final JSFConfigEditor configEditor;

	private final UnifiedUndoManager undoManager;

	private int layoutMode;

	private JSFFlowDiagram diagram;

	private JSFFlowSynchronizer synchronizer;

	private IPropertyChangeListener preferenceListener;

	public JSFFlowEditor(JSFConfigEditor configEditor, UnifiedUndoManager undoManager) {
		this.configEditor = configEditor;
		this.undoManager = undoManager;
		setEditDomain(new DefaultEditDomain(this));
		undoManager.setModelerCommandStack(getCommandStack());
	}

	public JSFConfigEditor getConfigEditor() {
		return configEditor;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public JSFFlowSynchronizer getFlowSynchronizer() {
		return synchronizer;
	}

	public JSFFlowDiagram getFlowDiagram() {
		return diagram;
	}

	private IFile getFile() {
		return getEditorInput() instanceof IFileEditorInput ? ((IFileEditorInput) getEditorInput()).getFile() : null;
	}

	/**
	 * Called once the config editor's source page (and so its model) is in place: builds the flow
	 * diagram from the config's navigation rules, then lays it out as the model extension file says.
	 * The viewer then shows it (JSFFlowEditPartFactory).
	 */
	public void deferredSetInput() {
		diagram = new JSFFlowDiagram(configEditor, this, getFile());
		synchronizer = new JSFFlowSynchronizer(configEditor, diagram);
		synchronizer.synchronize();
		if (diagram.isMexPresent())
			diagram.parseModelExtension();
		if (getGraphicalViewer() != null)
			getGraphicalViewer().setContents(diagram);
	}

	/** The config's navigation rules changed (element null: anything may have changed). */
	public void modelChanged(Element element, int notifierEventType) {
		if (synchronizer != null)
			synchronizer.synchronize();
	}

	/** Puts a new resource on the diagram where the user dropped it, with the rule made for it. */
	public void insertResource(String path, Rectangle constraint, XMLNavigationRule rule) {
		synchronizer.insertResource(path, constraint, rule);
	}

	/** The config was reverted to its saved text: the page's own edits are dropped and the diagram rebuilt. */
	public void revert() {
		getCommandStack().flush();
		modelChanged(null, 0);
	}

	/** Writes the diagram's layout to the model extension file and marks the save point. */
	public void doSave(IProgressMonitor monitor) {
		if (diagram != null) {
			IFile file = getFile();
			IFile mex = file.getWorkspace().getRoot().getFile(JSFFlowDiagram.computeMexPath(file.getFullPath()));
			byte[] content = new XMLOutputter().outputString(new Document(diagram.toXML())).getBytes(StandardCharsets.UTF_8);
			try {
				if (mex.exists())
					mex.setContents(new ByteArrayInputStream(content), true, false, monitor);
				else
					mex.create(new ByteArrayInputStream(content), true, monitor);
				diagram.setMexSaved();
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
		}
		getCommandStack().markSaveLocation();
	}

	/**
	 * Sets up the viewer: the diagram's edit parts, snap to grid off, its context menu and the drop
	 * of a file (a new page); registers the viewer's actions at the ids the flow action bar names:
	 * snap to grid, and auto layout (the next layout of the diagram is the automatic one, layout mode 1).
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		viewer.setEditPartFactory(new JSFFlowEditPartFactory());
		viewer.setProperty(ToggleSnapToGridAction.SNAPTOGRID, Boolean.FALSE);
		getActionRegistry().registerAction(new ToggleSnapToGridAction(viewer));
		getActionRegistry().registerAction(new AutoLayoutAction(() -> {
			setLayoutMode(1);
			if (viewer.getContents() != null)
				((org.eclipse.gef.GraphicalEditPart) viewer.getContents()).getFigure().revalidate();
		}));
		JSFFlowContextMenuProvider menu = new JSFFlowContextMenuProvider(viewer, getActionRegistry(), this);
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		viewer.addDropTargetListener(new JSFFileDropTargetListener(viewer));
	}

	/** Open, Properties and Reset Routing of the diagram's context menu, beside Undo, Redo and Delete. */
	protected void createActions() {
		super.createActions();
		ActionRegistry registry = getActionRegistry();
		IAction[] actions = { new JSFOpenAction(this), new JSFPropertiesAction(this), new ResetRoutingAction(this) };
		for (int i = 0; i < actions.length; i++) {
			registry.registerAction(actions[i]);
			getSelectionActions().add(actions[i].getId());
		}
	}

	/** Shows the flow diagram once the config's model gave it (deferredSetInput). */
	protected void initializeGraphicalViewer() {
		if (diagram != null)
			getGraphicalViewer().setContents(diagram);
	}

	/** The page follows the flow designer's preferences (fonts, colours, grid) while it is open. */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		updateGridColor();
		updateGridSpacing();
		preferenceListener = new JSFFlowEditorPreferenceChangeListener(this);
		JSFCore.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener);
	}

	public void dispose() {
		if (preferenceListener != null)
			JSFCore.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
		super.dispose();
	}

	/** Tells every navigation case of the diagram that a connection preference changed. */
	public void broadcastToConnections(String property) {
		if (diagram == null)
			return;
		for (Iterator i = diagram.getChildren().iterator(); i.hasNext();)
			for (Iterator j = ((JSFFlowResource) i.next()).getOutgoingTransitions().iterator(); j.hasNext();)
				((JSFBasicModel) j.next()).firePropertyChange(property, null, null);
	}

	/** Tells every page of the diagram that a title preference changed. */
	public void broadcastToChildren(String property) {
		if (diagram == null)
			return;
		for (Iterator i = diagram.getChildren().iterator(); i.hasNext();)
			((JSFBasicModel) i.next()).firePropertyChange(property, null, null);
	}

	private IFigure getGridLayer() {
		GraphicalViewer viewer = getGraphicalViewer();
		LayerManager layers = viewer == null ? null : (LayerManager) viewer.getEditPartRegistry().get(LayerManager.ID);
		return layers == null ? null : layers.getLayer(LayerConstants.GRID_LAYER);
	}

	public void updateGridColor() {
		IFigure grid = getGridLayer();
		if (grid != null)
			grid.setForegroundColor(JSFCore.getDefault().getColor("Grid Color")); //$NON-NLS-1$
	}

	/** The grid's spacing, both for drawing and for snapping. */
	public void updateGridSpacing() {
		int spacing = JSFCore.getDefault().getPreferenceStore().getInt("Grid Spacing"); //$NON-NLS-1$
		Dimension size = new Dimension(spacing, spacing);
		if (getGraphicalViewer() != null)
			getGraphicalViewer().setProperty(SnapToGrid.PROPERTY_GRID_SPACING, size);
		IFigure grid = getGridLayer();
		if (grid instanceof GridLayer)
			((GridLayer) grid).setSpacing(size);
	}
}
