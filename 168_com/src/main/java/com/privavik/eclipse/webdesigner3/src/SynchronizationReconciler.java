/*
 * Pushes source-page edits into the visual designer through WST's source-validator hooks. connect
 * finds the workspace file behind the structured document and posts a display-thread lookup that
 * stores the open WebDesignerMultiPageEditor for that file in the editor field. validate does
 * nothing until that field is set. After that, for each dirty region, and unless the
 * "resync.manually" preference is on, it calls setSynchronized(true) on the designer on the
 * display thread. When the source page was active, it then re-applies the source selection through
 * a second posted runnable.
 */
package com.privavik.eclipse.webdesigner3.src;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.editors.WebDesignerMultiPageEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ISourceValidator;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Reconciler that re-synchronizes the web designer when the source changes.
 */
public class SynchronizationReconciler implements ISourceValidator,
		IValidator {
	/**
	 * Set only from the runnable posted by connect, so it stays null for a while after connect
	 * returns and validate ignores regions until then; disconnect never clears it.
	 */
	private WebDesignerMultiPageEditor editor;

	public void connect(IDocument document) {
		// Once an editor has been found, later connect calls skip the whole lookup.
		if (editor != null)
			return;
		if (document instanceof IStructuredDocument) {
			// Null when no model exists for this document; a model obtained here must be released,
			// which the finally block does.
			IStructuredModel model = StructuredModelManager.getModelManager()
					.getExistingModelForRead(document);
			if (model != null) {
				try {
					// The model's base location is resolved as a workspace path; findMember gives
					// null when nothing matches, and the file-type check excludes folders and
					// projects.
					IResource resource = ResourcesPlugin.getWorkspace()
							.getRoot().findMember(model.getBaseLocation());
					if (resource != null && resource.exists()
							&& resource.getType() == IResource.FILE) {
						final IEditorInput input = new FileEditorInput(
								(IFile) resource);
						// look up the editor for this file on the display thread
						SWTUtil.postOnDisplayQueue(new Runnable() {
							public void run() {
								// findEditor returns null when the file is not open in the active
								// page; editor then stays null and validation keeps being skipped.
								IEditorPart part = PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow()
										.getActivePage().findEditor(input);
								if (part instanceof WebDesignerMultiPageEditor)
									editor = (WebDesignerMultiPageEditor) part;
							}
						});
					}
				} finally {
					// Released whether or not a matching file was found.
					model.releaseFromRead();
				}
			}
		}
	}

	public void disconnect(IDocument document) {
	}

	public void validate(IRegion dirtyRegion, IValidationContext helper,
			IReporter reporter) {
		// With the preference on, the user resynchronizes by hand, so reconciling never does it.
		if (editor == null || WebDesigner3Plugin.getDefault()
				.getPreferenceStore()
				.getBoolean("resync.manually"))
			return;
		final WebDesigner3 webDesigner = editor.getWebDesigner();
		// Acts only for a designer that has synchronized at least once and is currently out of
		// sync.
		if (WebDesigner3.isSupportedPlatform() && webDesigner
				.getDesignEditSystem().isSynchronizedOnce()
				&& !webDesigner.isSynchronized())
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ISelection selection = null;
					// The source selection is captured only while the source page is active; in
					// designer mode it stays null and restoreSelection does nothing.
					if (!webDesigner.isInDesignerMode()) {
						selection = webDesigner.getSourceEditor()
								.getSelectionProvider().getSelection();
					}
					// The selection was read before this call so it can be re-applied after it.
					webDesigner.setSynchronized(true);
					restoreSelection(webDesigner, selection);
				}
			});
	}

	public void cleanup(IReporter reporter) {
	}

	public void validate(IValidationContext helper, IReporter reporter) throws ValidationException {
	}
	
    /**
     * Posting queues the restore behind the runnable that is running, so it runs after
     * setSynchronized has finished; a null selection is ignored.
     */
    private void restoreSelection(final WebDesigner3 webDesigner, final ISelection selection) {
	    if (selection != null) {
		    SWTUtil.postOnDisplayQueue(new Runnable() {
				public void run() {
					webDesigner.getSourceEditor().getSelectionProvider().setSelection(selection);
					webDesigner.getSrcEditSystem().setFocus();
				}
		    });
	    }
    }
    
}
