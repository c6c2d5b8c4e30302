package com.privavik.eclipse.erdesigner;

import com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.sqlexplorer.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Checks on activation whether the file behind the editor's file-store input still exists. If it
 * is gone, the user is offered Save As or close.
 */
public class ERDPartListener implements IPartListener, IWindowListener {

	private IPartService partService;
	private ERDesignerEditor editor;
	private IWorkbenchPart activePart;
	private boolean isHandlingActivation;
	private boolean sanityCheckingEnabled;
	
	public ERDPartListener(ERDesignerEditor editor, IPartService partService) {
		this.partService = partService;
		this.editor = editor;
		
		//by default, we enable sanity checking
		this.sanityCheckingEnabled = true;
		
		// The listener registers itself on construction; dispose() removes it.
		partService.addPartListener(this);
	}
	
	public void partActivated(IWorkbenchPart part) {
		this.activePart = part;
		handleActivation();
	}
	
	private void handleActivation() {
		
		// This guard blocks nested checks, because the dialog and Save As opened during a check
		// can fire activation events again.
		if (isHandlingActivation)
			return;
		
		if (activePart == editor) {
			isHandlingActivation = true;
			try {
				safelySanityCheckState(editor.getEditorInput());
			} finally {
				isHandlingActivation = false;
			}
		}
	}

	private void safelySanityCheckState(final IEditorInput editorInput) {
		
		boolean enabled = false;
		
		// Uses the same lock as enableSanityChecking, so the flag is read consistently.
		synchronized (editor) {
			enabled = sanityCheckingEnabled;
		}
		
		//we only check files
		if (enabled && editorInput instanceof FileStoreEditorInput) {
			// Only inputs that are file-store inputs get here; the other input kinds are never
			// checked.
			File file = TemporaryFileEditorInput.getPath(editorInput).toFile();
			
			//did one of our files get deleted out from underneath us?
			if (file == null || !file.exists()) {
				handleEditorInputChanged();
			}
		}
	}

	/**
	 * Button index 0 means Save As. Any other result, including closing the dialog, disables
	 * checking and closes the editor.
	 */
	private void handleEditorInputChanged() {
		MessageDialog dialog = new MessageDialog(editor.getEditorSite().getShell(),
				Messages.ERDPartListener_title_file_changed, null,
				Messages.ERDPartListener_message_file_deleted,
				MessageDialog.QUESTION,
				new String[] { Messages.ERDPartListener_button_save, Messages.ERDPartListener_button_close },
				0);

		//check to see if we should save it right away
		if (dialog.open() == 0) {
			//offer to save as a normal file
			editor.doSaveAs();
			
			//resanitize anything that has changed
			isHandlingActivation = false;
			// The guard is cleared so this nested activation re-checks the new input. If Save As
			// was cancelled, the file is still missing and the prompt appears again.
			partActivated(editor);
		} else {
			//give up, can't maintain our state
			enableSanityChecking(false);
			
			//close the editor
			SWTUtil.postOnDisplayQueue(new Runnable() {
				public void run() {
					// Posted to the display queue, so the close runs after the current activation
					// handling returns.
					editor.closeEditor(false);
				}
			});
			
		}
	}

	/**
	 * If enabled, the editor will check on activation whether its file has been deleted, and will
	 * prompt for handling
	 */
	public void enableSanityChecking(boolean enable) {
		synchronized (editor) {
			this.sanityCheckingEnabled = enable;
		}
	}
	
	public void partBroughtToTop(IWorkbenchPart part) {
		//do nothing
	}

	public void partClosed(IWorkbenchPart part) {
		//do nothing
	}

	public void partDeactivated(IWorkbenchPart part) {
		// Clearing this means a later window activation re-checks only if the editor is activated
		// again.
		this.activePart = null;
	}

	public void partOpened(IWorkbenchPart part) {
		//do nothing
	}

	/**
	 * The part service is nulled, so calling dispose() a second time throws a
	 * NullPointerException.
	 */
	public void dispose() {
		partService.removePartListener(this);
		partService = null;
	}

	public void windowActivated(IWorkbenchWindow window) {
		if (window == editor.getEditorSite().getWorkbenchWindow()) {
			// Runs asynchronously, after window activation finishes, and then uses the active part
			// as last recorded.
			window.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					handleActivation();
				}
			});
		}
	}

	public void windowClosed(IWorkbenchWindow window) {
		// do nothing
	}

	public void windowDeactivated(IWorkbenchWindow window) {
		// do nothing
	}

	public void windowOpened(IWorkbenchWindow window) {
		// do nothing
	}

}
