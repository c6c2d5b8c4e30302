/*
 * Local symbol provider under the '@' prefix. A selection opens the workspace file at the result's
 * filesystem path in its default editor. If the result has a range, that range is then selected
 * and revealed.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class CodeLocalSymbolQuickOpenProvider extends AbstractCodeQuickOpenProvider {

	public CodeLocalSymbolQuickOpenProvider(FilterHelper filterHelper) {
		super("Local Symbol :: CodeMix", '@', filterHelper);
	}

	@Override
	protected void doCommand(QuickOpenResult result) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = Path.fromOSString(result.getResource());
		// Maps the absolute OS path to a workspace file.
		IFile file = workspace.getRoot().getFileForLocation(location);
		IEditorDescriptor desc = PlatformUI.getWorkbench()
				.getEditorRegistry().getDefaultEditor(file.getName());
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			FileEditorInput editorInput = new FileEditorInput(file);
			// With no registered default editor for the file name, it asks IDE for a descriptor,
			// which can fall back to a general editor.
			String editorId = desc != null ? desc.getId() : IDE.getEditorDescriptor(file, true, false).getId();
			IEditorPart editor = page.openEditor(editorInput, editorId);
			if (result.getRange() != null) {
				// The cast requires the opened editor to be an ITextEditor.
				IDocument doc = ((ITextEditor) editor).getDocumentProvider()
						.getDocument(editor.getEditorInput());
				int offset = doc.getLineOffset(result.getRange().getStartLineNumber() - 1) + result.getRange().getStartColumn() - 1;
				int length = doc.getLineOffset(result.getRange().getEndLineNumber() - 1) + result.getRange().getEndColumn() - 1 - offset;
				((ITextEditor)editor).selectAndReveal(offset, length);
			}
		} catch (PartInitException | BadLocationException e) {
			// Open or offset errors are only logged. The editor may already be open with nothing
			// selected.
			CodeUI.getDefault().log(e);
		}
	}
}
