package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Utilities to extract information from the currently active editor.
 */
public class LPEditorHelper {
	private static LPEditorHelper singleton;
	
	private LPEditorHelper() {
		
	}
	
	/**
	 * Created lazily; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized LPEditorHelper getInstance() {
		if (singleton == null ) {
			singleton = new LPEditorHelper(); 
		}
		return singleton;
	}
	/**
	 * Returns the text selected in the active editor, or null when there is
	 * no text selection.
	 */
	public String getLineText() {
	   	final IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	   	if (editorPart == null) {
	   		return null;
	   	}
    	ISelectionProvider provider = editorPart.getEditorSite().getSelectionProvider();
    	ISelection selection = null;
		// An editor with no selection provider, or with a non-text selection such as a tree
		// selection, yields null.
		selection = provider != null ? provider.getSelection() : null;
		if ( selection instanceof ITextSelection) {
		  ITextSelection textSelection = (ITextSelection)selection;
		  return textSelection.getText();
		}
		return null;
	}
}
