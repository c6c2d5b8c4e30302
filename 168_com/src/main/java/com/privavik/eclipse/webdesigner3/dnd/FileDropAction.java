/*
 * Handles workspace resources dropped onto the source editor. Each resource is offered to a fixed
 * list of processors in order, and the first that returns HTML decides where that HTML goes: at
 * the caret, in the head, or at the document start. Handling stops at the first resource that is
 * inserted, and every resource no processor accepts shows an information dialog. drop runs the
 * same path for a single file.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public final class FileDropAction extends AbstractWebdesignerDropAction {

	private static final String EXTERNAL_DROP_WARNING_TITLE = Messages.FileDropAction_title_unsupported_operation_dialog;
	private static final String EXTERNAL_DROP_WARNING = Messages.FileDropAction_message_unsupported_operation_dialog;

	/**
	 * Order matters: the first processor returning non-null text wins.
	 */
	private final static IResourceDropProcessor[] dropProcessors = new IResourceDropProcessor[] {
			new ImageFileDropProcessor(), new ScriptFileDropProcessor(), new CSSFileDropProcessor(),
			new TLDFileDropProcessor() };

	public boolean run(DropTargetEvent event, IEditorPart targetEditor) {
		IResource[] resources = (IResource[]) event.data;

		IEditorInput editorInput = targetEditor.getEditorInput();
		// The class is loaded once and cached in the static field; it is the adapter key that
		// yields the workspace resource behind the editor input.
		Class cls = resourceClass;
		if (cls == null) {
			try {
				cls = Class.forName("org.eclipse.core.resources.IResource");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			resourceClass = cls;
		}
		IResource adapter = (IResource) editorInput.getAdapter(cls);
		// Inputs that are not workspace files are ignored; run returns true on every path.
		if (!(adapter instanceof IFile))
			return true;

		IFile webdesignerFile = (IFile) adapter;
		// stops after the first resource that was dropped successfully
		for (int i = 0; i < resources.length; i++) {
			IResource resource = resources[i];
			// A declined resource shows its dialog before the next resource is tried.
			if (dropHtml(resource, webdesignerFile, targetEditor))
				return true;
		}
		return true;
	}

	private final boolean dropHtml(IResource resource, IFile webdesignerFile, IEditorPart targetEditor) {
		for (int i = 0; i < dropProcessors.length; i++) {
			IResourceDropProcessor dropProcessor = dropProcessors[i];
			String string = dropProcessor.getHtmlText(resource, webdesignerFile);
			if (string != null) {
				// Any destination outside the three constants inserts nothing yet still counts as
				// handled.
				switch (dropProcessor.getDropDestination()) {
				case IResourceDropProcessor.BODY:
					insertHtmlString(string, targetEditor);
					break;
				case IResourceDropProcessor.HEAD:
					insertIntoHeader(string, targetEditor);
					break;
				case IResourceDropProcessor.BEGINNING:
					insertIntoBeginning(string, targetEditor);
				}
				return true;
			}
		}
		MessageDialog.openInformation(UIUtil.getActiveShell(), EXTERNAL_DROP_WARNING_TITLE, EXTERNAL_DROP_WARNING);
		return false;
	}

	public static void drop(IFile sourceFile, WebDesigner3 editor) {
		new FileDropAction().dropHtml(sourceFile, WebDesigner3Util.getEditedFile(editor), editor.getSourceEditor());
	}

	static Class resourceClass;
}
