package com.privavik.eclipse.jsf.modeler.core;

import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowSynchronizer;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.modeling.action.AutoLayoutAction;
import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;
import com.privavik.eclipse.modeling.undo.UnifiedUndoManager;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.ui.parts.GraphicalEditor;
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
	 * (The diagram's edit parts, modeler.part, wait on the modeling framework: see the pom's excludes.)
	 */
	public void deferredSetInput() {
		diagram = new JSFFlowDiagram(configEditor, this, getFile());
		synchronizer = new JSFFlowSynchronizer(configEditor, diagram);
		synchronizer.synchronize();
		if (diagram.isMexPresent())
			diagram.parseModelExtension();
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
			byte[] content = new XMLOutputter().outputString(new Document(diagram.toXML())).getBytes();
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
	 * Registers the viewer's actions at the ids the flow action bar names: snap to grid, and auto
	 * layout (the next layout of the diagram is the automatic one, layout mode 1).
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		getActionRegistry().registerAction(new ToggleSnapToGridAction(getGraphicalViewer()));
		getActionRegistry().registerAction(new AutoLayoutAction(() -> setLayoutMode(1)));
	}

	protected void initializeGraphicalViewer() {
	}
}
