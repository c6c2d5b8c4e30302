/*
 * Opens JavaScript declarations either from a selected outline element or from a caret offset in
 * the editor. For a structured selection holding a Function, it opens that function's file at its
 * name range. For a text selection it sends a Tern definition query for the offset and opens the
 * location the DeclarationCollector received.
 */
package com.privavik.eclipse.javascript.tern.bridge.declaration;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.model.Function;
import com.privavik.eclipse.javascript.tern.outline.OpenInEditorHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.wst.jsdt.core.ISourceRange;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.wst.jsdt.ui.actions.OpenAction;

import tern.server.protocol.definition.TernDefinitionQuery;

@SuppressWarnings("restriction")
public class OpenDeclarationAction extends OpenAction {

	/**
	 * Only set by the editor constructor; the text-selection path reads it to reach the document.
	 */
	private JavaEditor editor;

	public OpenDeclarationAction(IWorkbenchSite site) {
		super(site);
	}

	public OpenDeclarationAction(JavaEditor editor) {
		super(editor);

		this.editor = editor;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(selection.getFirstElement() instanceof Function);
	}

	public void run(ITextSelection selection) {
		run(selection.getOffset());
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object element = selection.getFirstElement();

		if (element instanceof Function) {
			try {
				Function project = ((Function) element);

				IResource file = project.getResource();

				ISourceRange range = project.getNameRange();
				// A missing name range, a zero or negative length, or a negative offset means
				// there is nowhere to jump, so nothing opens.
				if (range == null || range.getLength() <= 0
						|| range.getOffset() < 0) {
					return;
				}

				OpenInEditorHelper.openInEditor((IFile) file, range.getOffset(), range.getLength(), true);
			} catch (JavaScriptModelException e) {
				JSPlugin.getDefault().log(e);
			}
		}
	}

	private void run(int offset) {

		TernFileContext context = new TernFileContext(editor.getViewer().getDocument());

		TernDefinitionQuery query = new TernDefinitionQuery(context.getFullFileName(), offset);

		try {
			DeclarationCollector collector = new DeclarationCollector(context.getProject());
			// The collector is read as soon as request returns; if no definition was set by then,
			// isValid is false and no editor opens.
			context.getProject().request(query, context.getFile(), collector);

			if (collector.isValid()) {
				OpenInEditorHelper.openInEditor(collector.getNode(), true);
			}
		} catch (Exception e) {
			JSPlugin.getDefault().log(e);
		}
	}
}
