/*
 * Single shared part listener that fans workbench editor events and maintenance calls out to two
 * editor handlers, the common one first and then the code one. Only activation and close are
 * forwarded; other part events are ignored. The forwarding methods are synchronized on the
 * instance, so calls from different threads reach the handlers one at a time.
 */
package com.privavik.eclipse.code.livepreview.listeners;

import com.privavik.eclipse.code.livepreview.common.ILPEditorHandler;
import com.privavik.eclipse.code.livepreview.common.LPCodeEditorHandler;
import com.privavik.eclipse.code.livepreview.common.LPCommonEditorHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Listens to editor activity and delegates it to the registered editor handlers.
 */
public class LPEditorManager implements IPartListener2 {

	/**
	 * Eagerly created, so both handlers exist before the first listener call.
	 */
	private final static LPEditorManager instance = new LPEditorManager();
	private List<ILPEditorHandler> handlers = new ArrayList<>();
	
	private LPEditorManager() {
		handlers.add(new LPCommonEditorHandler());
		handlers.add(new LPCodeEditorHandler());
	}
	
	public static LPEditorManager getInstance() {
		return instance;
	}
	
	@Override
	public synchronized void partActivated(IWorkbenchPartReference partRef) {
		handlers.forEach(h -> h.editorActivated(partRef));
	}
	
	@Override
	public synchronized void partClosed(IWorkbenchPartReference partRef) {
		handlers.forEach(h -> h.editorClosed(partRef) );
	}
	
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		//no handling here
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		//no handling here
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		//no handling here
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		//no handling here
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		//no handling here
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		//no handling here
	}

	public synchronized void cleanupUnneededListeners(){
		handlers.forEach(h -> h.cleanupUnneededListeners());
	}
	
	public synchronized void rebuildHelperIfInUse(IFile sourceFile){
		handlers.forEach(h -> h.rebuildHelperIfInUse(sourceFile));
	}

	public synchronized void clearOpenEditorCache() {
		handlers.forEach(h -> h.clearOpenEditorCache());
	}

	/**
	 * Every handler is asked, since |= does not short-circuit; the result is true if any handler
	 * reports changes.
	 */
	public synchronized boolean hasChanges(IFile file) {
		boolean hasChanges = false;
		for(ILPEditorHandler h:handlers){
			hasChanges |= h.hasChanges(file);	
		}
		return hasChanges;
	}

	/**
	 * Every handler attempts the save; the result is true if at least one succeeded, e.g. false
	 * then true gives true.
	 */
	public synchronized boolean saveFile(IFile file) {
		boolean isSuccess = false;
		for(ILPEditorHandler h:handlers){
			isSuccess |= h.saveFile(file);	
		}
		return isSuccess;
	}
}
