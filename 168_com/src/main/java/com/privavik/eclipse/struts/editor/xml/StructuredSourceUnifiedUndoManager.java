/*
 * Undo manager for the structured source page whose commands live on a UnifiedCommandStack built
 * for the Struts config editor. Public undo, redo and their query methods forward to the editor's
 * unified undo manager, while the original* methods run the inherited text-undo logic, which lets
 * the unified manager call back into this stack. An inner listener passes structured document
 * change events to processStructuredDocumentEvent, and listenToTextChanges attaches or detaches it
 * on the model's document. The structured model is looked up through the editor's adapter on each
 * use, and compound changes bracket recording with the model's aboutToChangeModel and changedModel
 * calls.
 */
package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.modeling.undo.StructuredTextUndoManager;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener;
import org.eclipse.wst.sse.core.internal.provisional.events.NewDocumentEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.NoChangeEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionChangedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentRegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;

/**
 * Undo manager for the structured source page that routes undo and redo
 * through the editor's unified undo manager.
 *
 */
public class StructuredSourceUnifiedUndoManager extends StructuredTextUndoManager implements IUndoManager {   

	/**
	 * Owning editor; it supplies the unified undo manager and, through getAdapter, the structured
	 * model.
	 */
	private StrutsConfigEditor editor;
	
    /**
     * Forwards structured document changes to this undo manager.
     *
     */
	class UndoManagerStructuredDocumentListener implements IStructuredDocumentListener {
		/**
		 * New-document and no-change events carry no edit to record, so they are ignored; the
		 * three replacement and change events below are recorded.
		 */
		public void newModel(NewDocumentEvent structuredDocumentEvent) {
		    	//Not interested in new model events
		}
		public void noChange(NoChangeEvent structuredDocumentEvent) {
		    	//Not interested in no change events
		}
		public void nodesReplaced(StructuredDocumentRegionsReplacedEvent structuredDocumentEvent) {
			StructuredSourceUnifiedUndoManager.this.processStructuredDocumentEvent(structuredDocumentEvent);
		}
		public void regionChanged(RegionChangedEvent structuredDocumentEvent) {
			StructuredSourceUnifiedUndoManager.this.processStructuredDocumentEvent(structuredDocumentEvent);
		}
		public void regionsReplaced(RegionsReplacedEvent structuredDocumentEvent) {
			StructuredSourceUnifiedUndoManager.this.processStructuredDocumentEvent(structuredDocumentEvent);
		}
	}
	/**
	 * One instance is kept so that listenToTextChanges(false) removes the same listener that was
	 * added.
	 */
	private final IStructuredDocumentListener fStructuredDocumentListener = new UndoManagerStructuredDocumentListener();
    /**
     * Set by connect(ITextViewer); disconnect asserts it is non-null, so connect must have been
     * called first.
     */
    private IDocumentSelectionMediator structuredTextViewer;

	public StructuredSourceUnifiedUndoManager( StrutsConfigEditor editor ) {
		// The command stack is created here as a UnifiedCommandStack, which keeps the casts in
		// flush, flushRedo and the stamp getters valid.
		super(new UnifiedCommandStack(editor));
		this.editor = editor;
	}

	public void flush() {
		((UnifiedCommandStack)getCommandStack()).flush();
	}

	public void flushRedo() {
		((UnifiedCommandStack)getCommandStack()).flushRedo();
	}

	protected IStructuredDocumentListener getInternalStructuredDocumentListener() {
	    return fStructuredDocumentListener;
	}

	public long getRedoStamp() {
		return ((UnifiedCommandStack)getCommandStack()).getRedoStamp();
	}
	public long getUndoStamp() {
		return ((UnifiedCommandStack)getCommandStack()).getUndoStamp();
	}
	public UnifiedUndoManager getUnifiedUndoManager() {
		return editor.getUnifiedUndoManager();
	}
	/**
	 * When the editor yields no structured model, both branches do nothing.
	 */
	public void listenToTextChanges(boolean listen) {
		IStructuredModel fStructuredModel = getStructuredModel();
		if( listen ) {
			if( fStructuredModel != null ) {
				IStructuredDocument structuredDocument = fStructuredModel.getStructuredDocument();
				structuredDocument.addDocumentChangedListener(getInternalStructuredDocumentListener());
			}
		}
		else {
			if( fStructuredModel != null ) {
				IStructuredDocument structuredDocument = fStructuredModel.getStructuredDocument();
				structuredDocument.removeDocumentChangedListener(getInternalStructuredDocumentListener());
			}
		}
	}

	/**
	 * Resolves the IStructuredModel class by name once and caches it in the static field; the
	 * model itself comes from the editor's getAdapter and may be null, which callers check.
	 */
	private IStructuredModel getStructuredModel() {
		
		StrutsConfigEditor editor = this.editor;
		
		Class modelClass = structuredModelClass;
		if (modelClass == null) {
			try {
				modelClass = Class.forName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			structuredModelClass = modelClass;
		}

		IStructuredModel fStructuredModel = (IStructuredModel) editor.getAdapter(modelClass);
		return fStructuredModel;
	}
	public boolean originalRedo() {
		super.redo();
		return apCommand;
	}

	/**
	 * The original* methods call the inherited logic directly, going past the forwarding overrides
	 * below, so the unified manager can drive this stack without looping back to itself.
	 */
	public boolean originalRedoable() {
		return super.redoable();
	}

	public void originalUndo(boolean apCommand) {
		super.undo( apCommand );
	}
	public boolean originalUndoable() {
		return super.undoable();
	}

	/*
	 * @see StructuredTextUndoManager#redo()
	 */
	public void redo() {
		// Redo and undo go to the editor-wide history, so a source-page request may undo a change
		// made elsewhere in the editor.
		editor.getUnifiedUndoManager().redo();
	}
	/*
	 * @see StructuredTextUndoManager#redoable()
	 */    
	public boolean redoable() {
		return editor.getUnifiedUndoManager().canRedo();
	}
	/*
	 * @see StructuredTextUndoManager#undo()
	 */
	public void undo() {
	    editor.getUnifiedUndoManager().undo();
	}
	/*
	 * @see StructuredTextUndoManager#undoable()
	 */
	public boolean undoable() {
	    return editor.getUnifiedUndoManager().canUndo();
	}

	/*
	 *
	 * @see IUndoManager.connect
	 */
	public void connect(ITextViewer viewer) {
		// The viewer must implement IDocumentSelectionMediator or the cast fails; it is stored for
		// disconnect.
		structuredTextViewer = (IDocumentSelectionMediator)viewer;
		connect(structuredTextViewer);
	}

	/*
	 *
	 * @see IUndoManager.disconnect
	 */
	public void disconnect() {
		Assert.isNotNull(structuredTextViewer);
		disconnect(structuredTextViewer);
	}

	/*
	 *
	 * @see IUndoManager.beginCompoundChange
	 */
	public void beginCompoundChange() {
		// Notifies the model before recording starts and, in endCompoundChange, after recording
		// ends, so model listeners see the whole compound edit as one change.
		IStructuredModel structuredModel = getStructuredModel();
		if (structuredModel != null)
			structuredModel.aboutToChangeModel();
		beginRecording(this);
	}

	/*
	 *
	 * @see IUndoManager.endCompoundChange
	 */
	public void endCompoundChange() {
		endRecording(this);
		IStructuredModel structuredModel = getStructuredModel();
		if (structuredModel != null)
			structuredModel.changedModel();
	}

	/*
	 *
	 * @see IUndoManager.reset
	 */
	public void reset() {

		// Empties both the undo and the redo side of the unified command stack.
		flush();
		flushRedo();
	}

	public void setMaximalUndoLevel(int undoLevel) {
	}
	
	/**
	 * Shared by all instances and filled lazily by getStructuredModel.
	 */
	static Class structuredModelClass;	
}
