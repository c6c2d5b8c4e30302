/*
 * Hosts a JSF configuration file in a multi-page editor made of a design page and an XML source
 * page, both sharing one unified undo manager. The design page is a flow editor and is present
 * only when the designer preference allows it. The structured DOM model is fetched lazily from the
 * shared SSE model manager, held for edit, and released when the input changes or the editor is
 * disposed. Flow-editor refreshes are driven from here on page switches and rule changes, and the
 * navigation-rule helpers read and edit that DOM directly. Model edits go between
 * beginRecordingModelChange and endRecordingModelChange so they are recorded together.
 */
package com.privavik.eclipse.jsf.editor.multipage;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConstants;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.editor.xml.JSFSourceEditor;
import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.modeler.model.OpenedJSFConfig;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.modeling.undo.UnifiedUndoMultiPageEditor;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.wst.sse.core.internal.model.FactoryRegistry;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapterFactory;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JSFConfigEditor extends UnifiedUndoMultiPageEditor implements
		ISelectionChangedListener, FocusListener, IGotoMarker {
	private JSFSourceEditor sourceEditor;

	private JSFFlowEditor flowEditor;

	/**
	 * Shared SSE model held for edit; it is null until getModel first finds it, and it is set back
	 * to null by releaseModel.
	 */
	private IDOMModel model;

	/**
	 * Created on first call to getConfig and kept from then on, even if the input changes.
	 */
	private JSFConfig config;

	public JSFConfigEditor() {
		super();
	}

	protected JSFSourceEditor getSourceEditor() {
		return sourceEditor;
	}

	protected IEditorPart getFlowEditor() {
		return flowEditor;
	}

	protected boolean hasFlowEditor() {
		return getFlowEditor() != null;
	}

	protected IFile getFile() {
		IFileEditorInput editorInput = (IFileEditorInput) getEditorInput();
		return editorInput.getFile();
	}

	/**
	 * Returns null when the input does not adapt to a workspace resource, or when no model for the
	 * file is loaded yet; callers must handle that.
	 */
	private IDOMModel getModel() {
		if (model == null) {
			IEditorInput editorInput = getEditorInput();

			// get the file for special FileStorageEditorInput
			IFile file = (IFile) editorInput.getAdapter(IResource.class);
			if (file != null) {
				// get the shared model
				model = (IDOMModel) ModelManagerImpl.getInstance()
						.getExistingModelForEdit(file);
			}
		}
		// getExistingModelForEdit takes an edit reference, so every non-null model cached here
		// must later be given back by releaseModel.
		return model;
	}

	/**
	 * @see org.eclipse.ui.IEditorPart#init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		// check if in conflict with other editors
		EditorUtil.checkConflictingEditor(editorInput);

		// Only workspace-file and file-store inputs are accepted; anything else fails before the
		// site is set up.
		if (!(editorInput instanceof IFileEditorInput)
				&& !(editorInput instanceof FileStoreEditorInput))
			throw new PartInitException("InvalidInput");

		super.init(site, editorInput);

		// Outside a JSF project the file is handed to its default editor instead, and this editor
		// then aborts its own opening by throwing.
		if (!JSFCore.hasJSFNature(getProject())) {
			String relativePath = getFile().getProjectRelativePath().toString();

			IEditorDescriptor edDescriptor = Util.getWorkbench()
					.getEditorRegistry().getDefaultEditor(relativePath);
			String edId = edDescriptor.getId();

			// Falls back to the XML multi-page editor when there is no usable id or the default is
			// this editor, since reopening it here would just fail again.
			if (edId == null
					|| edId
							.equals("com.privavik.eclipse.jsf.jsfconfigeditor") //$NON-NLS-1$
					|| edId.equals(getClass().getName())) {
				edId = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart"; //$NON-NLS-1$
			}

			UIUtil.getActiveWorkbenchWindow().getActivePage().openEditor(
					editorInput, edId);

			String bind = Messages.JSFConfigEditor_error_not_jsf_project;
			bind = Util.format(bind, getProject().getName(), getFile()
					.getName());
			throw new PartInitException(bind);
		}

		isLicenseValid();
	}

	/**
	 * Listens to the JFace node adapter factory of the current model; a no-op when no model is
	 * loaded yet.
	 */
	protected void regsiterListeners() {
		if (getModel() == null)
			return;
		FactoryRegistry factoryRegistry = getModel().getFactoryRegistry();
		IJFaceNodeAdapterFactory adapterFactory = (IJFaceNodeAdapterFactory) factoryRegistry
				.getFactoryFor(IJFaceNodeAdapter.class);
		if (adapterFactory != null)
			adapterFactory.addListener(this);
	}

	protected void unregisterListeners() {
		// Reads the field directly rather than calling getModel, so nothing is fetched just to be
		// unregistered.
		if (model == null)
			return;
		FactoryRegistry factoryRegistry = model.getFactoryRegistry();
		IJFaceNodeAdapterFactory adapterFactory = (IJFaceNodeAdapterFactory) factoryRegistry
				.getFactoryFor(IJFaceNodeAdapter.class);
		if (adapterFactory != null)
			adapterFactory.removeListener(this);
	}

	public void dispose() {
		// Listeners are removed and the model reference is released only after the nested pages
		// are disposed.
		super.dispose();
		unregisterListeners();
		releaseModel();
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class required) {
		Object result = null;
		if (IGotoMarker.class.equals(required)) {
			return this;
		} else if (IEditorPart.class.equals(required)) {
			return getActiveEditor();
		} else if (JSFConfig.class.equals(required)) {
			return sourceEditor.getAdapter(required);
		} else if (IStructuredModel.class.equals(required)
				|| IDOMModel.class.equals(required)) {
			return getModel();
		} else {
			if (hasFlowEditor())
				result = getFlowEditor().getAdapter(required);
			if (result == null)
				result = getSourceEditor().getAdapter(required);

			return result;
		}
	}

	/*
	 * @see MultiPageEditorPart#createSite
	 */
	protected IEditorSite createSite(IEditorPart editor) {
		// Each nested page gets a JSFConfigEditorSite, which shares this editor's action bar
		// contributor and reports a page-specific id.
		return new JSFConfigEditorSite(this, editor);
	}

	/**
	 * Pair each call with endRecordingModelChange; a null or empty name uses the default localized
	 * label, otherwise the name is trimmed.
	 */
	public void beginRecordingModelChange(String theEventName) {
		IStructuredModel model = getModel();
		if (model == null)
			return;

		String eventName = Util.isNullOrEmpty(theEventName) ? Messages.JSFConfigEditor_title_xml_edit
				: theEventName.trim();
		model.beginRecording(model, eventName);
		model.aboutToChangeModel();
	}

	/**
	 * Closes the recording opened by beginRecordingModelChange; it does nothing when no model is
	 * loaded.
	 */
	public void endRecordingModelChange() {
		IStructuredModel model = getModel();
		if (model == null)
			return;

		model.changedModel();
		model.endRecording(model);
	}

	/**
	 * Creates our contained source and GEF (design) tabs
	 */
	protected void createPages() {
		// Must run first: it sets the static designer flag that isGEFPageEnabled reads below.
		checkDesignerDisabled();

		createSourceEditorPage();

		// Adding the flow page before the source page makes design page 0 and source the last
		// page, which pageChange, navigationRuleChanged and gotoMarker rely on.
		if (isGEFPageEnabled()) {
			createFlowEditorPage();
			addFlowEditorPage();
		}

		addSourceEditorPage();
		sourceEditor.update();

		if (isGEFPageEnabled()) {
			// The flow editor gets its input only after the source page has been added and
			// updated.
			flowEditor.deferredSetInput();
		}

		// fire event to ensure that the multipage's title bar gets updated
		firePropertyChange(IWorkbenchPart.PROP_TITLE);

		String showMode = JSFCore.getDefault().getPreferenceStore().getString(
				"startmode"); //$NON-NLS-1$
		// With "design" page 0 is shown, which is the source page when the designer is disabled.
		// Otherwise page 1 is used if it exists; for example, with two pages the source tab opens.
		if ("design".equals(showMode)) { //$NON-NLS-1$
			setActivePage(0);
		} else {
			if (getPageCount() > 1) {
				setActivePage(1);
			} else {
				setActivePage(0);
			}
		}

		// listen to changes to the model
		regsiterListeners();
	}

	private void createSourceEditorPage() {
		// Both nested editors share this editor's unified undo manager.
		sourceEditor = new JSFSourceEditor(getUnifiedUndoManager());
		sourceEditor.setEditorPart(this);
	}

	private void addSourceEditorPage() {
		try {
			int index = addPage(sourceEditor, getEditorInput());
			setPageText(index, Messages.JSFConfigEditor_tab_source);
			setPartName(sourceEditor.getPartName());
			sourceEditor.update();
		} catch (PartInitException e) {
			ErrorDialog
					.openError(
							getSite().getShell(),
							Messages.JSFConfigEditor_error_cant_create_nested_editor,
							null, // no special message
							e.getStatus());

			JSFCore.getDefault().log(e);
		}
	}

	private void createFlowEditorPage() {
		flowEditor = new JSFFlowEditor(this, getUnifiedUndoManager());
	}

	private void addFlowEditorPage() {
		try {
			int index = addPage(flowEditor, getEditorInput());
			setPageText(index, Messages.JSFConfigEditor_tab_design);
		} catch (PartInitException e) {
			ErrorDialog
					.openError(
							getSite().getShell(),
							Messages.JSFConfigEditor_error_cant_create_nested_editor,
							null, // no special message
							e.getStatus());

			JSFCore.getDefault().log(e);
		}
	}

	/**
	 * Clears the file's problem markers, then saves the source editor and,
	 * if present, the flow editor.
	 */
	public void doSave(IProgressMonitor monitor) {
		// clear our problem markers

		try {
			int depthZero = 2;
			getFile().deleteMarkers(IMarker.PROBLEM, true, depthZero);
		} catch (CoreException ex) {
			// ignore
		}

		// Always make sure source editor saves first
		getSourceEditor().doSave(monitor);

		if (flowEditor != null)
			flowEditor.doSave(monitor);
	}

	/**
	 * Saves the multi-page editor's document as another file. Also updates the
	 * part name and updates this multi-page editor's input to correspond to
	 * the nested editor's.
	 */
	public void doSaveAs() {
		IEditorPart editor = getSourceEditor();
		editor.doSaveAs();
		// After Save As, the part name and input follow the source editor's new file.
		setPartName(getSourceEditor().getTitle());
		setInput(editor.getEditorInput());
		// setInput dropped the old listeners and model, so this fetches the model for the new file
		// and listens to it again.
		regsiterListeners();
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public void selectionChanged(SelectionChangedEvent event) {

	}

	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {

	}

	/**
	 * Collects every navigation-rule element in document order as an XMLNavigationRule, skipping
	 * any matching node that is not an ElementImpl.
	 */
	public ArrayList getXMLNavigationRules() {
		ArrayList result = new ArrayList();

		IDOMModel model = getModel();
		Document doc = model.getDocument();

		NodeList nodes = doc.getElementsByTagName("navigation-rule"); //$NON-NLS-1$

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof ElementImpl) {
				ElementImpl elem = (ElementImpl) node;
				result.add(new XMLNavigationRule(elem));
			}
		}

		return result;
	}

	/**
	 * The new element is created but not attached to the document; the caller must insert it.
	 */
	public XMLNavigationRule createXMLNavigationRule() {
		IDOMModel model = getModel();
		Document doc = model.getDocument();

		XMLNavigationRule navigationRule = new XMLNavigationRule(
				(ElementImpl) doc.createElement("navigation-rule"));

		return navigationRule;
	}

	public void removeXMLNavigationRule(XMLNavigationRule theRule) {
		// Detaches the rule's root element from whatever parent currently holds it.
		theRule.getXmlRoot().getParentNode().removeChild(theRule.getXmlRoot());
	}

	public void navigationRuleChanged(Element theElement, int theINotifierEventType) {
		// Forwards the change only while the design page is showing and the model is not in the
		// middle of a change.
		if (flowEditor != null && getActivePage() == 0 && !getModel().isModelStateChanging()) {
			flowEditor.modelChanged(theElement, theINotifierEventType);
		}
	}

	public void refreshFlowDesigner() {
		if (flowEditor != null && getActivePage() == 0) {
			// A null element with event type 0 makes the flow editor update without a specific
			// element.
			flowEditor.modelChanged(null, 0);
		}
	}

	protected void pageChange(int newPageIndex) {
		// When switching to Design tab, the model may have changed
		if (newPageIndex == 0 && flowEditor != null)
			flowEditor.modelChanged(null, 0);

		// let subclasses switch pages too
		super.pageChange(newPageIndex);
	}

	public IProject getProject() {
		IFile file = getFile();
		return file != null ? file.getProject() : null;
	}

	public void synchronizeGEFPage() {
		if (flowEditor != null)
			flowEditor.modelChanged(null, 0);
	}

	public void revert() {
		if (flowEditor != null)
			flowEditor.revert();
	}

	public ActionRegistry getGEFEditorActionRegistry() {
		if (flowEditor != null)
			return (ActionRegistry) flowEditor.getAdapter(ActionRegistry.class);
		return null;
	}

	public boolean isGEFPageEnabled() {
		return !JSFConstants.DISABLE_DESIGNER;
	}

	private void isLicenseValid() {
		vU.A__111164asdfae2342fa(true);
	}

	private void checkDesignerDisabled() {
		IPreferenceStore prefStore = JSFCore.getDefault().getPreferenceStore();
		// Writes a static flag, so the preference read here applies to every editor that checks it
		// afterwards.
		JSFConstants.DISABLE_DESIGNER = prefStore.getBoolean("Disable Designer");
	}

	public void gotoMarker(IMarker marker) {
		// The source page is always the last page, so it is activated before the marker is passed
		// to its IGotoMarker adapter.
		setActivePage(getPageCount() - 1);
		IGotoMarker gotoMarker = (IGotoMarker) getSourceEditor().getAdapter(
				IGotoMarker.class);
		if (gotoMarker != null)
			gotoMarker.gotoMarker(marker);
	}

	public Document getXMLDocument() {
		return getModel().getDocument();
	}

	protected void setInput(IEditorInput input) {
		// Listeners and the held model belong to the old input and are dropped before switching;
		// getModel picks up the new file's model on its next call.
		unregisterListeners();
		releaseModel();
		super.setInput(input);
	}

	private void releaseModel() {
		if (model != null) {
			// Gives back the edit reference taken in getModel; nulling the field lets getModel
			// fetch again later.
			model.releaseFromEdit();
			model = null;
		}
	}

	protected void setInputWithNotify(IEditorInput input) {
		releaseModel();
		super.setInputWithNotify(input);
	}

	public JSFConfig getConfig() {
		if (config == null) {
			// Uses the title at the moment of first call.
			config = new OpenedJSFConfig(getTitle(), this);
		}
		return config;
	}
}
