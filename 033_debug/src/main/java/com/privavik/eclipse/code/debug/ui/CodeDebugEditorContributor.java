/*
 * Adds debug support to each CodeEditor: a ruler double-click toggle-breakpoint action, plus, only
 * for files whose path ends in .vscode/launch.json, an extra ruler column and an annotation
 * handler. createActions sets both up and dispose releases the handler. The handler field holds
 * one handler at a time, replaced whenever a launch.json editor is set up.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.ICodeEditorContributor;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.ui.actions.ToggleBreakpointAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class CodeDebugEditorContributor implements ICodeEditorContributor {
	
	/**
	 * Path.endsWith compares whole path elements, so "p/.vscode/launch.json" matches but
	 * "p/my.vscode/launch.json" does not.
	 */
	private static final Path LAUNCH_JSON_PATH = Paths.get(".vscode/launch.json"); //$NON-NLS-1$

	private CodeLaunchAnnotationHandler codeLaunchAnnotationHandler;

	@Override
	public void createActions(CodeEditor editor) {
		addToggleBreakpointAction(editor);
		addLaunchJsonSupport(editor);
	}
	
	@Override
	public void dispose(CodeEditor editor) {
		// The null check lets dispose run for editors that never showed a launch.json; resetting
		// the field makes a second call harmless.
		if (codeLaunchAnnotationHandler != null) {
			codeLaunchAnnotationHandler.dispose();
			codeLaunchAnnotationHandler = null;
		}
	}
	
	private void addToggleBreakpointAction(CodeEditor editor) {
		// add toggle breakpoint
		IAction action = new ToggleBreakpointAction(editor, editor.getDocumentProvider().getDocument(editor.getEditorInput()), editor.getAdapter(IVerticalRulerInfo.class));
		// Registered both as the ruler double-click action and as the global handler for the debug
		// toggle-breakpoint command, so both use the same action; it is marked state-dependent so
		// it updates with editor state.
		editor.setAction("RulerDoubleClick", action); //$NON-NLS-1$
		editor.markAsStateDependentAction("RulerDoubleClick", true); //$NON-NLS-1$
		editor.getEditorSite().getActionBars().setGlobalActionHandler("org.eclipse.debug.ui.actions.ToggleBreakpoint", action); //$NON-NLS-1$
	}
	
	private void addLaunchJsonSupport(CodeEditor editor) {
		IEditorInput input = editor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFileEditorInput editorInput = (IFileEditorInput) input;
			IFile file = editorInput.getFile();
			// Files without a local file-system location get no launch.json support.
			if(file.getLocation() == null){
				return;
			}
			Path filePath = Paths.get(file.getLocation().toOSString());
			if (filePath.endsWith(LAUNCH_JSON_PATH)) {
				// add launch column ruler
				ITextViewer viewer = editor.getAdapter(ITextViewer.class);
				// The column is added only for a SourceViewer, but the annotation handler is
				// created in every case.
				if (viewer instanceof SourceViewer) {
					SourceViewer sourceViewer = (SourceViewer) viewer;
					AnnotationRulerColumn column = new CodeLaunchRulerColumn(editor.getAdapter(IAnnotationAccess.class));
					sourceViewer.addVerticalRulerColumn(column);
				}
				
				// annotation handler
				codeLaunchAnnotationHandler = new CodeLaunchAnnotationHandler(editor);
			}
		}
	}
}
