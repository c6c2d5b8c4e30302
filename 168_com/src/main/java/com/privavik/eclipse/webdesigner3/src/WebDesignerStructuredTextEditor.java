/*
 * Source page of the web designer: a WST structured text editor whose undo, redo, cut, copy, paste
 * and delete actions are replaced with designer-aware wrappers. Each wrapper gets the plain text
 * action and the WebDesigner3 instance. It also returns a WebdesignerPropertySheet as its property
 * sheet adapter. The editor counts as focused when the embedded Mozilla design view has focus, so
 * base-class focus checks still pass while the designer view is in use.
 */
package com.privavik.eclipse.webdesigner3.src;

import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.action.WebDesignerCopyAction;
import com.privavik.eclipse.webdesigner3.action.WebDesignerCutAction;
import com.privavik.eclipse.webdesigner3.action.WebDesignerDelegateAction;
import com.privavik.eclipse.webdesigner3.action.WebDesignerDeleteAction;
import com.privavik.eclipse.webdesigner3.action.WebDesignerPasteAction;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerPropertySheet;

import java.util.ResourceBundle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IWorkbenchActionDefinitionIds;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.views.properties.PropertySheetConfiguration;

public class WebDesignerStructuredTextEditor extends StructuredTextEditor {

	/**
	 * The resource bundle for constructed keys.
	 */
	private static final String BUNDLE_FOR_CONSTRUCTED_KEYS = "org.eclipse.ui.texteditor.ConstructedEditorMessages"; //$NON-NLS-1$
	/**
	 * Loaded once when the class initializes and supplies labels for the "Editor.Undo." and
	 * "Editor.Redo." key prefixes; ResourceBundle.getBundle throws if the bundle cannot be found,
	 * which would fail class initialization.
	 */
	private static ResourceBundle fgBundleForConstructedKeys = ResourceBundle
			.getBundle(BUNDLE_FOR_CONSTRUCTED_KEYS);

	private final WebDesigner3 webDesigner;
	/**
	 * Cached property sheet page, rebuilt by getAdapter whenever its control is missing or
	 * disposed.
	 */
	private IPropertySheetPage fPropertySheetPage;

	public WebDesignerStructuredTextEditor(WebDesigner3 webDesigner) {
		this.webDesigner = webDesigner;
	}

	/** {@inheritDoc} */
	@Override
	protected void createUndoRedoActions() {
		// A plain text undo action is built first and then wrapped, so the wrapper can fall back
		// on normal text undo.
		TextOperationAction sourceAction = new TextOperationAction(
				fgBundleForConstructedKeys, "Editor.Undo.", this,
				ITextOperationTarget.UNDO);
		sourceAction
				.setHelpContextId(IAbstractTextEditorHelpContextIds.UNDO_ACTION);
		sourceAction.setActionDefinitionId(IWorkbenchActionDefinitionIds.UNDO);
		Action action = new WebDesignerDelegateAction(sourceAction,
				webDesigner);
		// The wrapper carries the command id too, because it is the action registered under UNDO
		// and key bindings reach it by that id.
		action.setActionDefinitionId(IWorkbenchActionDefinitionIds.UNDO);
		setAction(ITextEditorActionConstants.UNDO, action);

		sourceAction = new TextOperationAction(fgBundleForConstructedKeys,
				"Editor.Redo.", this, ITextOperationTarget.REDO); //$NON-NLS-1$
		sourceAction
				.setHelpContextId(IAbstractTextEditorHelpContextIds.REDO_ACTION);
		sourceAction.setActionDefinitionId(IWorkbenchActionDefinitionIds.REDO);
		action = new WebDesignerDelegateAction(sourceAction, webDesigner);
		action.setActionDefinitionId(IWorkbenchActionDefinitionIds.REDO);
		setAction(ITextEditorActionConstants.REDO, action);

		super.createUndoRedoActions();
	}

	/** {@inheritDoc} */
	@Override
	protected void createActions() {
		// The base actions must exist first so getAction can return them for wrapping; each
		// setAction then replaces the registered action under the same id.
		super.createActions();

		IAction action = getAction(ITextEditorActionConstants.CUT);
		IAction webDesignerAction = new WebDesignerCutAction(
				webDesigner, action);
		setAction(ITextEditorActionConstants.CUT, webDesignerAction);

		action = getAction(ITextEditorActionConstants.COPY);
		webDesignerAction = new WebDesignerCopyAction(webDesigner, action);
		setAction(ITextEditorActionConstants.COPY, webDesignerAction);

		action = getAction(ITextEditorActionConstants.PASTE);
		webDesignerAction = new WebDesignerPasteAction(webDesigner, action);
		setAction(ITextEditorActionConstants.PASTE, webDesignerAction);

		action = getAction(ITextEditorActionConstants.DELETE);
		webDesignerAction = new WebDesignerDeleteAction(webDesigner, action);
		setAction(ITextEditorActionConstants.DELETE, webDesignerAction);
	}

	/**
	 * Lazily resolved class object shared by all instances; it is filled on the first getAdapter
	 * call.
	 */
	static Class propertySheetPageClass;

	@Override
	public Object getAdapter(Class required) {

		Class pageClass = propertySheetPageClass;
		if (pageClass == null) {
			try {
				// Resolved by name, and a ClassNotFoundException is turned into a
				// NoClassDefFoundError.
				pageClass = Class
						.forName("org.eclipse.ui.views.properties.IPropertySheetPage");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			propertySheetPageClass = pageClass;
		}
		// Only editable editors supply this page; read-only ones fall through to the base adapter
		// lookup.
		if (pageClass.equals(required) && isEditable()) {
			if (fPropertySheetPage == null
					|| fPropertySheetPage.getControl() == null
					|| fPropertySheetPage.getControl().isDisposed()) {
				PropertySheetConfiguration cfg = createPropertySheetConfiguration();
				// If no configuration is available, the old page is returned as it is, which may
				// be null or have a disposed control.
				if (cfg != null) {
					WebdesignerPropertySheet propertySheetPage = new WebdesignerPropertySheet(
							this);
					propertySheetPage.setConfiguration(cfg);
					fPropertySheetPage = propertySheetPage;
				}
			}
			return fPropertySheetPage;
		}
		return super.getAdapter(required);
	}

	/**
	 * Returns false on unsupported platforms without touching the design edit system, and also
	 * when no Mozilla editor exists yet.
	 */
	private boolean isDesignerFocused() {
		if (!WebDesigner3.isSupportedPlatform())
			return false;
		MozillaEditor mozillaEditor = webDesigner.getDesignEditSystem()
				.getMozillaEditor();
		boolean isDesignFocused = (mozillaEditor != null && mozillaEditor
				.isFocusControl());
		return isDesignFocused;
	}

	@Override
	protected boolean isEditorFocused() {
		// Either the text widget or the design view having focus counts as editor focus.
		return super.isEditorFocused() || isDesignerFocused();
	}

}
