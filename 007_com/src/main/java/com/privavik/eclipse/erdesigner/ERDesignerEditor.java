package com.privavik.eclipse.erdesigner;

import com.privavik.eclipse.erdesigner.actions.AutoLayoutAction;
import com.privavik.eclipse.erdesigner.actions.ExportImageAction;
import com.privavik.eclipse.erdesigner.actions.FastRoutingAction;
import com.privavik.eclipse.erdesigner.actions.RefreshERDAction;
import com.privavik.eclipse.erdesigner.actions.RefreshTableAction;
import com.privavik.eclipse.erdesigner.actions.ResetRoutingAction;
import com.privavik.eclipse.erdesigner.actions.ShowTablesAction;
import com.privavik.eclipse.erdesigner.actions.ToggleLabelVisibilitAction;
import com.privavik.eclipse.erdesigner.actions.ToggleRoutingTypeAction;
import com.privavik.eclipse.erdesigner.actions.ToggleSnapToGridAction;
import com.privavik.eclipse.erdesigner.actions.ToggleTableDetailAction;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.commands.TableDropTargetListener;
import com.privavik.eclipse.erdesigner.part.ERDScalableFreeformRootEditPart;
import com.privavik.eclipse.erdesigner.part.ERDTreePartFactory;
import com.privavik.eclipse.erdesigner.part.ERPartFactory;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.CreateERD;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The ER designer: shows an ER diagram (a new one handed in by CreateERD, or a .mer file of the
 * workspace or the file system), lets the user move tables, toggle their columns, route and label
 * relationships, drop tables from the Database view, lay the diagram out and save it as .mer XML.
 */
public class ERDesignerEditor extends GraphicalEditor {

	public static final String ID = "com.privavik.eclipse.erdesigner.ERDesignerEditor"; //$NON-NLS-1$

	/** The page the overview (outline) view shows for this editor. */
	public interface IContentOverviewPage extends IPage {
	}

	/** Set while an action changes the diagram; the diagram part clears it when it becomes active. */
	public boolean actionActivity;

	private ERDiagram diagram;
	private int layoutMode;
	private boolean dirty;
	private ERDPartListener partListener;

	public ERDesignerEditor() {
		setEditDomain(new DefaultEditDomain(this));
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		diagram = loadDiagram(input);
		if (diagram == null) {
			MessageDialog.openError(site.getShell(), Messages.ERDesignerEditor_dialog_invalid_input_title,
					Messages.ERDesignerEditor_dialog_invalid_input_message);
			throw new PartInitException(Messages.ERDesignerEditor_dialog_invalid_input_message);
		}
		diagram.setEditor(this);
		super.init(site, input);
		setPartName(input.getName());
		partListener = new ERDPartListener(this, site.getWorkbenchWindow().getPartService());
		site.getWorkbenchWindow().getWorkbench().addWindowListener(partListener);
	}

	/** The diagram of the input: the one a new diagram's input holds, else read from the .mer file; null for other inputs. */
	static ERDiagram loadDiagram(IEditorInput input) {
		if (input instanceof CreateERD.ERDiagramEditorInput)
			return ((CreateERD.ERDiagramEditorInput) input).getDiagram();
		if (input instanceof IFileEditorInput)
			return new ERDiagram(((IFileEditorInput) input).getFile());
		if (input instanceof IURIEditorInput && "file".equals(((IURIEditorInput) input).getURI().getScheme())) //$NON-NLS-1$
			return new ERDiagram(new File(((IURIEditorInput) input).getURI()));
		return null;
	}

	protected void createActions() {
		super.createActions();
		ActionRegistry registry = getActionRegistry();
		String[] selectionIds = { ToggleTableDetailAction.TOGGLE_TABLE_DETAIL, RefreshTableAction.REFRESH_TABLE,
				ResetRoutingAction.RESET_ROUTING, ToggleRoutingTypeAction.TOGGLE_ROUTING };
		registry.registerAction(new ToggleTableDetailAction(this));
		registry.registerAction(new RefreshTableAction(this));
		registry.registerAction(new ResetRoutingAction(this));
		registry.registerAction(new ToggleRoutingTypeAction(this));
		for (String id : selectionIds)
			getSelectionActions().add(id);
		IAction export = new ExportImageAction(this);
		export.setId(ExportImageAction.class.getName());
		registry.registerAction(export);
		registry.registerAction(new FastRoutingAction(this));
		registry.registerAction(new RefreshERDAction(this));
		registry.registerAction(new ShowTablesAction(this));
		registry.registerAction(new ToggleLabelVisibilitAction(diagram));
		registry.registerAction(new AutoLayoutAction(this));
	}

	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		final GraphicalViewer viewer = getGraphicalViewer();
		viewer.setRootEditPart(new ERDScalableFreeformRootEditPart());
		viewer.setEditPartFactory(new ERPartFactory());
		IPreferenceStore store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		int spacing = store.getInt(ERDConstants.GRID_SPACING_PREF);
		if (spacing <= 0)
			spacing = ERDConstants.GRID_SPACING_DEFAULT;
		viewer.setProperty(SnapToGrid.PROPERTY_GRID_SPACING, new Dimension(spacing, spacing));
		viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, Boolean.valueOf(diagram.getGridVisible()));
		viewer.setProperty(ToggleSnapToGridAction.SNAPTOGRID, Boolean.valueOf(diagram.getSnapOn()));
		ERDScalableFreeformRootEditPart root = (ERDScalableFreeformRootEditPart) viewer.getRootEditPart();
		root.getFigure();
		root.gridLayer.setSpacing(new Dimension(spacing, spacing));
		root.gridLayer.setVisible(diagram.getGridVisible());

		ActionRegistry registry = getActionRegistry();
		registry.registerAction(new ToggleSnapToGridAction(viewer, diagram));
		registry.registerAction(new ToggleGridAction());

		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(manager -> fillContextMenu(manager));
		if (viewer instanceof org.eclipse.gef.ui.parts.AbstractEditPartViewer)
			((org.eclipse.gef.ui.parts.AbstractEditPartViewer) viewer).setContextMenu(menu);
	}

	private void fillContextMenu(IMenuManager manager) {
		ActionRegistry registry = getActionRegistry();
		manager.add(registry.getAction(ActionFactory.UNDO.getId()));
		manager.add(registry.getAction(ActionFactory.REDO.getId()));
		manager.add(new Separator());
		for (String id : new String[] { ToggleTableDetailAction.TOGGLE_TABLE_DETAIL, RefreshTableAction.REFRESH_TABLE,
				ResetRoutingAction.RESET_ROUTING, ToggleRoutingTypeAction.TOGGLE_ROUTING, ActionFactory.DELETE.getId() }) {
			IAction action = registry.getAction(id);
			if (action instanceof org.eclipse.gef.ui.actions.UpdateAction)
				((org.eclipse.gef.ui.actions.UpdateAction) action).update();
			manager.add(action);
		}
		manager.add(new Separator());
		manager.add(registry.getAction(AutoLayoutAction.ORGANIC_LAYOUT));
		manager.add(registry.getAction(FastRoutingAction.FAST_ROUTING));
		manager.add(registry.getAction(ToggleLabelVisibilitAction.ID));
		manager.add(registry.getAction(ToggleSnapToGridAction.ID));
		manager.add(registry.getAction(GEFActionConstants.TOGGLE_GRID_VISIBILITY));
		manager.add(new Separator());
		manager.add(registry.getAction(RefreshERDAction.REFRESH_ERD));
		manager.add(registry.getAction(ExportImageAction.class.getName()));
	}

	/** Shows or hides the grid; kept in the diagram. */
	private class ToggleGridAction extends Action {
		ToggleGridAction() {
			super(org.eclipse.gef.internal.GEFMessages.ToggleGrid_Label, AS_CHECK_BOX);
			setId(GEFActionConstants.TOGGLE_GRID_VISIBILITY);
			setChecked(diagram.getGridVisible());
		}

		public void run() {
			boolean visible = !diagram.getGridVisible();
			diagram.setGridSnap(visible, diagram.getSnapOn());
			getGraphicalViewer().setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, Boolean.valueOf(visible));
			((ERDScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).gridLayer.setVisible(visible);
			setChecked(visible);
			makeDirty();
		}
	}

	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setContents(diagram);
		viewer.addDropTargetListener(new TableDropTargetListener(viewer));
	}

	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}

	public ERDiagram getDiagram() {
		return diagram;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	/** Forgets the undo history (after the diagram was rebuilt). */
	public void flushStack() {
		getCommandStack().flush();
	}

	/** Marks the diagram changed by something that is not a command. */
	public void makeDirty() {
		dirty = true;
		firePropertyChange(PROP_DIRTY);
	}

	public boolean isDirty() {
		return dirty || super.isDirty();
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	private byte[] toBytes() throws java.io.IOException {
		return toBytes(diagram);
	}

	/** The diagram as .mer XML. */
	static byte[] toBytes(ERDiagram diagram) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLOutputter(Format.getPrettyFormat()).output(new Document(diagram.toXML()), out);
		return out.toByteArray();
	}

	public void doSave(IProgressMonitor monitor) {
		try {
			IEditorInput input = getEditorInput();
			if (input instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) input).getFile();
				if (file.exists())
					file.setContents(new ByteArrayInputStream(toBytes()), true, true, monitor);
				else
					file.create(new ByteArrayInputStream(toBytes()), true, monitor);
			} else if (input instanceof IURIEditorInput) {
				try (OutputStream out = new FileOutputStream(new File(((IURIEditorInput) input).getURI()))) {
					out.write(toBytes());
				}
			}
			dirty = false;
			getCommandStack().markSaveLocation();
			firePropertyChange(PROP_DIRTY);
		} catch (Exception e) {
			SQLExplorerPlugin.error(Messages.ERDesignerEditor_error_saving_mer, e);
		}
	}

	public void doSaveAs() {
		SaveAsDialog dialog = new SaveAsDialog(getSite().getShell());
		dialog.setTitle(Messages.ERDesignerEditor_title_save_as);
		dialog.setOriginalName(getEditorInput().getName());
		if (dialog.open() != SaveAsDialog.OK || dialog.getResult() == null)
			return;
		IPath path = dialog.getResult();
		if (path.getFileExtension() == null || !path.getFileExtension().equalsIgnoreCase("mer")) //$NON-NLS-1$
			path = path.addFileExtension("mer"); //$NON-NLS-1$
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		setInputWithNotify(new FileEditorInput(file));
		setPartName(file.getName());
		doSave(null);
	}

	public void closeEditor(boolean save) {
		getSite().getPage().closeEditor(this, save);
	}

	public void enableSanityChecking(boolean enable) {
		if (partListener != null)
			partListener.enableSanityChecking(enable);
	}

	/** The outline of the diagram: its tables and their columns. */
	private class OverviewPage extends ContentOutlinePage implements IContentOverviewPage {
		OverviewPage() {
			super(new TreeViewer());
		}

		public void createControl(org.eclipse.swt.widgets.Composite parent) {
			super.createControl(parent);
			getViewer().setEditDomain(getEditDomain());
			getViewer().setEditPartFactory(new ERDTreePartFactory());
			getViewer().setContents(diagram);
		}
	}

	public Object getAdapter(Class type) {
		if (type == IContentOverviewPage.class || type == IContentOutlinePage.class)
			return new OverviewPage();
		return super.getAdapter(type);
	}

	public void dispose() {
		if (partListener != null && getSite() != null) {
			getSite().getWorkbenchWindow().getWorkbench().removeWindowListener(partListener);
			partListener.dispose();
		}
		super.dispose();
	}
}
