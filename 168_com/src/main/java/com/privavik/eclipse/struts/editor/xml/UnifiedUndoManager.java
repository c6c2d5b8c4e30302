package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.modeling.core.Messages;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsModelerCommandStack;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The UnifiedUndoManager manages the undo and redo commands for the 
 * source and modeler pages of the multi page Struts config editor.
 */
public class UnifiedUndoManager {

	private StructuredSourceUnifiedUndoManager sourceUndoManager;
	private StrutsModelerCommandStack flowUndoManager;
    private StrutsEditor modeler;
    private StrutsConfigEditor editor;
    
	private RedoAction redoAction;
	private UndoAction undoAction;
	/**
	 * The four notices are static: they are shared by every instance and built once, with no
	 * parent shell.
	 */
	private static MessageDialog mSourceUndo;
	private static MessageDialog mModelerUndo;
	private static MessageDialog mSourceRedo;
	private static MessageDialog mModelerRedo;
	
	static {
		mSourceUndo = new MessageDialog(
				null, 
				Messages.UnifiedUndoManager_title_notice, 
	            null,
	            Messages.UnifiedUndoManager_message_undo_in_source, 
	            MessageDialog.INFORMATION, 
	            new String[]{Messages.UnifiedUndoManager_button_ok}, 
	            0);
		
		mModelerUndo = new MessageDialog(
				null, 
				Messages.UnifiedUndoManager_title_notice, 
	            null,
	            Messages.UnifiedUndoManager_message_undo_in_modeler, 
	            MessageDialog.INFORMATION, 
	            new String[]{Messages.UnifiedUndoManager_button_ok}, 
	            0);
		
		mSourceRedo = new MessageDialog(
				null, 
				Messages.UnifiedUndoManager_title_notice,
	            null,
	            Messages.UnifiedUndoManager_message_redo_in_source, 
	            MessageDialog.INFORMATION, 
	            new String[]{Messages.UnifiedUndoManager_button_ok}, 
	            0);
		
		mModelerRedo = new MessageDialog(
				null, 
				Messages.UnifiedUndoManager_title_notice, 
	            null,
	            Messages.UnifiedUndoManager_message_redo_in_modeler, 
	            MessageDialog.INFORMATION, 
	            new String[]{Messages.UnifiedUndoManager_button_ok}, 
	            0);
		
		// Non-blocking, so open() returns at once and the asyncExec queued right after it can
		// close the notice.
		mSourceUndo.setBlockOnOpen(false);
		mSourceRedo.setBlockOnOpen(false);
  		mModelerUndo.setBlockOnOpen(false);
  		mModelerRedo.setBlockOnOpen(false);
	}
	/**
	 * Constructor for UnifiedUndoManager.
	 */
	public UnifiedUndoManager(StrutsConfigEditor editor) {
		this.editor = editor;
	}

	/**
	 * Set the source undo manager
	 */
	public void setSourceUndoManager(StructuredSourceUnifiedUndoManager undoManager) {
		sourceUndoManager = undoManager;
	}
	
	/**
	 * Set the modeler undo manager
	 */
	public void setModelerUndoManager(StrutsModelerCommandStack undoManager) {
		flowUndoManager = undoManager;
	}
	
	/**
	 * Set the modeler
	 */
	public void setModeler(StrutsEditor flowModeler) {
		modeler = flowModeler;
	}
	
	/**
	 * Turns listening to text changes in the source undo manager on or off
	 */
	public void setTextListenerState(boolean on) {
		sourceUndoManager.listenToTextChanges(on);
	}
	
	/**
	 * Gives access to the StructuredSourceEditor's UnifiedUndoManager
	 */
	public StructuredSourceUnifiedUndoManager getSourceUnifiedUndoManger() {
		return this.sourceUndoManager;
	}
	
	/**
	 * Gives access to the StrutsModeler's StrutsModelerCommandStack
	 */
	public StrutsModelerCommandStack getStrutsModelerCommandStack() {
		return this.flowUndoManager;
	}
	
	
	/**
	 * Flushes the redo history of both sides of manager
	 */
	public void flushRedo() {
		flowUndoManager.originalFlushRedo();
		sourceUndoManager.flushRedo();
	}
	
	/**
	 * Flushes both sides of manager
	 */
	public void flush() {
		flowUndoManager.flush();
		sourceUndoManager.flush();
	}
	
		
	/**
	 * returns true if we can undo, false otherwise
	 */
	public boolean canUndo() {
		// Undo is reported unavailable until both managers have been set.
		if (sourceUndoManager==null || flowUndoManager==null) {
			return false;
		}
		// The non-short-circuit | always queries both stacks.
		if ((sourceUndoManager.originalUndoable()) | (flowUndoManager.originalCanUndo())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * returns true if we can redo, false otherwise
	 */
	public boolean canRedo() {
		if (sourceUndoManager==null || flowUndoManager==null) {
			return false;
		}
		if ((sourceUndoManager.originalRedoable()) | (flowUndoManager.originalCanRedo())) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * returns true if the last command was in the source, false if it was in 
	 * the modeler or if there aren't any.
	 */
	public boolean lastCommandInSource() {
		boolean srcUndo = sourceUndoManager.originalUndoable();
		boolean flowUndo = flowUndoManager.originalCanUndo();
		
		// Long.MIN_VALUE makes a side with nothing to undo lose the comparison. On equal stamps
		// the result is false.
		long srcStamp=Long.MIN_VALUE; 
        long flowStamp=Long.MIN_VALUE;
		        
		if (srcUndo | flowUndo) {
			   
        if (srcUndo) {
            srcStamp = sourceUndoManager.getUndoStamp();
        }
        if (flowUndo) {
            flowStamp = flowUndoManager.getUndoStamp();
        }
        
        if (srcStamp>flowStamp) {
        	return true;
        }
        return false;
		} else {
			// No commands to undo anywhere
		}
		return false;
	}
	
	/**
	 * undo the last command done in the session
	 * on the multi page editor
	 * Activity Properties Commands done in the modeler must go in sync with
	 * source editor's undo/redo.
	 */
	public void undo()
	{
		boolean srcUndo = sourceUndoManager.originalUndoable();
		boolean flowUndo = flowUndoManager.originalCanUndo();
		if (srcUndo | flowUndo) {
			long srcStamp =Long.MIN_VALUE; 
        	long flowStamp = Long.MIN_VALUE; 
			
	        if (srcUndo) {
	            srcStamp = sourceUndoManager.getUndoStamp();
	        }
	        if (flowUndo) {
	            flowStamp = flowUndoManager.getUndoStamp();
	        }
	        		        			
			int undoPage;
			// The higher stamp marks the most recent command. Example: source 7 and modeler 5
			// means the source is undone. Equal stamps go to the modeler.
			if (srcStamp>flowStamp) {
				undoPage = editor.SRC_PAGE;
				sourceUndoManager.originalUndo(false);
        		modeler.resetInput();
			} else {
				undoPage = editor.MODELER_PAGE;
        		//perform the undo
        		boolean activityPropertiesCommand = flowUndoManager.originalUndo();
				if (activityPropertiesCommand){
					sourceUndoManager.originalUndo(true);
	        		modeler.resetInput();
	        		undoPage = (editor.getActivePage());
        		}  					
			}
			
			updateModelerActions();
			
			showUndoMessage(undoPage);
			
		}
	}
	
	/**
	 * redo the last command undone in session
	 * on the multi page editor
	 * Activity Properties Commands done in the modeler must go in sync with
	 * source editor's undo/redo.
	 */
	public void redo()
	{
		boolean srcRedo = sourceUndoManager.originalRedoable();
		boolean flowRedo = flowUndoManager.originalCanRedo();
		if (srcRedo | flowRedo) {
			// Long.MAX_VALUE makes a side with nothing to redo lose. The lowest stamp is the
			// command undone last and is redone first. Example: undoing source 9 and then modeler
			// 6 means modeler 6 is redone first. Equal stamps go to the modeler.
			long srcStamp = Long.MAX_VALUE;
			long flowStamp = Long.MAX_VALUE;
			
	        if (srcRedo) {
	            srcStamp = sourceUndoManager.getRedoStamp();
	        }
	        if (flowRedo) {
	            flowStamp = flowUndoManager.getRedoStamp();
	        }
	        
	        int redoPage;
	        if (srcStamp < flowStamp) {
	        	redoPage = editor.SRC_PAGE;
				// The flag is read from the source stack's data, where undo() set it through
				// originalUndo(true). When it is set, the paired modeler command is redone as
				// well.
				boolean activityPropertiesCommand = sourceUndoManager.originalRedo();
				
				if (activityPropertiesCommand){
					flowUndoManager.originalRedo();
					redoPage = (editor.getActivePage());
				}
				modeler.resetInput();
	        } else {
				redoPage= editor.MODELER_PAGE;
        		flowUndoManager.originalRedo();
        	}
			
			updateModelerActions();
			
			showRedoMessage(redoPage);
			
		}
	}
	
	/**
	 * The actions are looked up from the modeler's registry on first use and then cached. update()
	 * refreshes their enabled state after the stacks change.
	 */
	public void updateModelerActions() {
		if (undoAction == null)
			{undoAction = (UndoAction) (modeler.getActionRegistry()).getAction(ActionFactory.UNDO.getId());}
		undoAction.update();
		if (redoAction == null)
			{redoAction = (RedoAction) (modeler.getActionRegistry()).getAction(ActionFactory.REDO.getId());}
		redoAction.update();
	}
	
	/**
	 * Empties both histories and then reverts the modeler.
	 */
	public void reset() {
		sourceUndoManager.flush();
		flowUndoManager.flush();
		modeler.revert();
	}
	
	/**
	 * A notice appears only when the change landed on a page other than the active one. The queued
	 * asyncExec closes it again once the display runs pending work.
	 */
	public void showUndoMessage(int undoPage) {
		if (editor.getActivePage()== undoPage) {
			return;
		}
		if (undoPage == editor.SRC_PAGE) {
  			mSourceUndo.open();
	            mSourceUndo.getShell().getDisplay().asyncExec(new Runnable() {
	                    public void run() {
	  				    	mSourceUndo.close();
	                    }
	                 });	
  		} else {
  			mModelerUndo.open();
	            mModelerUndo.getShell().getDisplay().asyncExec(new Runnable() {
	                    public void run() {
	  				    	mModelerUndo.close();
	                    }
	                 });	
  		}
	}
	
	public void showRedoMessage(int redoPage) {
		if (editor.getActivePage()== redoPage) {
			return;
		}
		if (redoPage == editor.SRC_PAGE) {
  			mSourceRedo.open();
	            mSourceRedo.getShell().getDisplay().asyncExec(new Runnable() {
	                    public void run() {
	  				    	mSourceRedo.close();
	                    }
	                 });	
  		} else {
  			mModelerRedo.open();
	            mModelerRedo.getShell().getDisplay().asyncExec(new Runnable() {
	                    public void run() {
	  				    	mModelerRedo.close();
	                    }
	                 });	
  		}
	}
}
