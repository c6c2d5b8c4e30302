/*
 * Declares what an editor handler provides: reacting to editor parts being activated or closed,
 * saving a file and checking it for unsaved changes, fetching an editor's structured model, and
 * rebuilding helpers or clearing cached and listener state.
 */
package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface ILPEditorHandler {

	public void editorActivated(IWorkbenchPartReference partReference);
	
	public void editorClosed(IWorkbenchPartReference partReference);
	
	public boolean saveFile(IFile file);
	
	public boolean hasChanges(IFile file);
	
	public IStructuredModel getModel(IEditorPart activeEditor);
	
	public void rebuildHelperIfInUse(IFile file);

	public void clearOpenEditorCache();
	
	public void cleanupUnneededListeners() ;

}
