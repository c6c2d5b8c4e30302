/*
 * Provides a structured XML source editor for JSF configuration files whose undo and redo go
 * through a UnifiedUndoManager supplied by its creator. During init the editor hands the
 * underlying model's command stack to that manager, and createUndoRedoActions installs the
 * manager's undo and redo actions in place of the editor's own. getAdapter answers requests for
 * JSFConfig and UnifiedUndoManager before deferring to the superclass. A JSF submenu of wizard
 * actions is built in createActions and appended to the context menu. A preference listener
 * registered in the constructor keeps the text background in step with the SSE editor background
 * colour until dispose removes it.
 */
package com.privavik.eclipse.jsf.editor.xml;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.action.OpenWizardAction;
import com.privavik.eclipse.jsf.core.JSFTagsUtil;
import com.privavik.eclipse.jsf.modeler.model.OpenedJSFConfig;
import com.privavik.eclipse.modeling.action.ModelerRevertToSavedAction;
import com.privavik.eclipse.modeling.undo.UnifiedUndoManager;

import java.util.ResourceBundle;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class JSFSourceEditor extends StructuredTextEditor {

	/**
	 * Handed out through getAdapter; it receives this source editor's command stack in init and
	 * supplies the undo and redo actions.
	 */
	private UnifiedUndoManager unifiedUndoManager;
	/**
	 * Built in createActions and added to the context menu each time that menu is about to show.
	 */
	private MenuManager newMenu;
	private IPropertyChangeListener editorPrefListener;

	/**
	 * The listener is kept in editorPrefListener so that dispose can remove the same instance from
	 * the SSE preference store.
	 */
	public JSFSourceEditor(UnifiedUndoManager unifiedUndoManager) {
        this.unifiedUndoManager = unifiedUndoManager;		
    	IPreferenceStore editorStore = SSEUIPlugin.getInstance().getPreferenceStore();
        editorStore.addPropertyChangeListener(editorPrefListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				handleCommonEditorPreferenceChange(event);				
			}
        });
	}
	
	protected void handleCommonEditorPreferenceChange(PropertyChangeEvent event) {
		String property = event.getProperty();
        if ("editorBackgroundColor".equals(property)) {
            String newVal = (String) event.getNewValue();
            // A value that cannot be parsed as a colour yields the null default given here rather
            // than an exception.
            RGB rgb = StringConverter.asRGB(newVal, null);
            // The listener is registered before any viewer exists, so events can arrive when there
            // is no source viewer or widget yet; they are then ignored.
            if (getSourceViewer() != null && getSourceViewer().getTextWidget() != null)
            	getSourceViewer().getTextWidget().setBackground(Util.getColor(rgb));
        }
	}
	
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);

        // The read reference taken here is released at the end of init; unifiedUndoManager keeps
        // the command stack after the release.
        IDocument d = getDocumentProvider().getDocument(input);
        IStructuredModel model = ModelManagerImpl.getInstance().getExistingModelForRead(d);
        CommandStack cs = model.getUndoManager().getCommandStack();
        unifiedUndoManager.setSourceUndoManager(cs);
        model.releaseFromRead();
    }
 
    /**
     * Filled on the first getAdapter call and then shared by all editor instances.
     */
    static Class jsfConfigClassCache;
    static Class undoManagerClassCache;
    
	public Object getAdapter(Class adapt) {
		try {
			Class jsfConfigClass;
			if ((jsfConfigClass = jsfConfigClassCache) == null) {
				try {
					jsfConfigClass = Class.forName("com.privavik.eclipse.jsf.modeler.model.JSFConfig");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				jsfConfigClassCache = jsfConfigClass;
			}
			// Each request for JSFConfig gets a new OpenedJSFConfig bound to this editor and its
			// current part name.
			if (jsfConfigClass.equals(adapt))
				return new OpenedJSFConfig(getPartName(), this);
			Class undoManagerClass;
			if ((undoManagerClass = undoManagerClassCache) == null) {
				try {
					undoManagerClass = Class.forName("com.privavik.eclipse.modeling.undo.UnifiedUndoManager");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				undoManagerClassCache = undoManagerClass;
			}
			if (undoManagerClass.equals(adapt))
				return unifiedUndoManager;
			return super.getAdapter(adapt);
		} catch (Throwable t) {
			// Whatever was thrown, including the NoClassDefFoundError above, is rethrown
			// unchanged; sneakyThrow never returns, so the outer throw is never reached.
			throw sneakyThrow(t);
		}
	}
	
	protected void createActions() {
		super.createActions();

        {
        	// The stock text editor message bundle supplies the label, tooltip and image keys
        	// under the "Editor.Revert." prefix, so the replacement revert action reads like the
        	// standard one.
        	ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("org.eclipse.ui.texteditor.ConstructedEditorMessages"); //$NON-NLS-1$
	        ResourceAction action = new ModelerRevertToSavedAction(RESOURCE_BUNDLE, "Editor.Revert.", this);
	        action.setHelpContextId(IAbstractTextEditorHelpContextIds.REVERT_TO_SAVED_ACTION);
	        action.setActionDefinitionId("org.eclipse.ui.edit.revertToSaved");
	        // Registering under REVERT_TO_SAVED replaces the action the superclass created for
	        // that id.
	        setAction(ITextEditorActionConstants.REVERT_TO_SAVED, action);        	
        }
        
        newMenu = new MenuManager("JSF");
        // Every wizard action gets the same model instance, taken once when the actions are
        // created; the cast fails with ClassCastException if the model is not a DOM model.
        IDOMModel model = (IDOMModel)getModel();
        // Each tag type is paired with its icon, and both are passed as they stand to
        // OpenWizardAction.
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.APPLICATION_TAG_TYPE, "icons/obj16/application.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.FACTORY_TAG_TYPE, "icons/obj16/factory.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.COMPONENT_TAG_TYPE, "icons/obj16/component.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.CONVERTER_TAG_TYPE, "icons/obj16/converter.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.MANAGEDBEAN_TAG_TYPE, "icons/obj16/bean.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.NAVRULE_TAG_TYPE, "icons/obj16/navrule.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.REFERENCEDBEAN_TAG_TYPE, "icons/obj16/referenced_bean.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.RENDERKIT_TAG_TYPE, "icons/obj16/renderkit.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.LIFECYCLE_TAG_TYPE, "icons/obj16/lifecycle.gif"));
        newMenu.add(new OpenWizardAction(model, JSFTagsUtil.VALIDATOR_TAG_TYPE, "icons/obj16/validate.gif"));
        
	}
	
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// The JSF submenu follows the superclass entries and a separator named additions.
		menu.add(new Separator("additions"));
		menu.add(newMenu);
	}
	
	public void dispose() {
		SSEUIPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(editorPrefListener);
		super.dispose();
	}
	
	protected void createUndoRedoActions() {
		// Replaces the text editor's own undo and redo with the unified manager's actions, so undo
		// here goes through the manager that holds the source command stack from init.
		setAction(ITextEditorActionConstants.UNDO, unifiedUndoManager.getUndoAction());
		setAction(ITextEditorActionConstants.REDO, unifiedUndoManager.getRedoAction());
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
}
