/*
 * Opens a workspace file in an editor and selects a 1-based inclusive line range. After opening,
 * it takes the page's active editor. When that editor is a MultiPageEditorPart, it uses reflection
 * on protected methods and a private nested-editor list to pick a text page that looks like
 * source. If none matches, it falls back to the last text-editor page seen. Failures to open or to
 * reach the pages return an error status. A bad line range is only logged, and OK is still
 * returned.
 */
package com.privavik.eclipse.code.slack.ui;

import com.privavik.eclipse.code.slack.Activator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class OpenFileInEditor {
	
    private IFile file;
	/**
	 * 1-based last line of the range; used only when from is positive.
	 */
	private int to;
	/**
	 * 1-based first line; zero or negative skips selection entirely.
	 */
	private int from;

	public OpenFileInEditor(IFile file, int from, int to) {
		this.file = file;
		this.from = from;
		this.to = to;
	}
	
    public IStatus openInEditor() {
        // Opens the file by its file-system location rather than as a workspace resource.
        final IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.getLocation());
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart sourceEditor = null;
		try {
			IDE.openEditorOnFileStore(page, fileStore );
			
			// Relies on the newly opened editor being the page's active editor.
			IEditorPart editor = getActiveEditor();
			sourceEditor = editor;
			if(editor instanceof MultiPageEditorPart) {
				MultiPageEditorPart multiEditor = (MultiPageEditorPart) editor;
				try{
					IEditorPart fallbackEditor = null;
					
					// page access methods are protected
					Method getPageCount = MultiPageEditorPart.class.getDeclaredMethod("getPageCount"); //$NON-NLS-1$
					Method getEditor = MultiPageEditorPart.class.getDeclaredMethod("getEditor", int.class); //$NON-NLS-1$
					getPageCount.setAccessible(true);
					getEditor.setAccessible(true);
					
					int pageCount = (Integer) getPageCount.invoke(editor);
					// The label lets a match among nested editors end the scan over all pages.
					out:for (int i = 0; i < pageCount; i++) {
						IEditorPart editorPart = (IEditorPart) getEditor.invoke(editor, i);
						if(editorPart != null) {
	
							String title = editorPart.getTitle();
							
							if (title == null)
								title = ""; //$NON-NLS-1$
							title = title.toLowerCase();
	
							// The first page that qualifies wins, and the plain break ends the
							// page loop.
							if(isSourceTab(editorPart, title)) {
								//this is source code
								multiEditor.setActiveEditor(editorPart);
								sourceEditor = editorPart;
								break;
							}
							
							if (editorPart instanceof ITextEditor){
								// Each later text page overwrites this, so the last text editor
								// seen becomes the fallback.
								fallbackEditor = editorPart;
							}
							
							try{
								//check if there is childs
								Class<? extends IEditorPart> editrPartClass = editorPart.getClass();
								// Looks for the list on the page class's direct superclass; a page
								// without it throws, which is caught below and skips that page's
								// children.
								Field nestedEditorsField = editrPartClass.getSuperclass().getDeclaredField("_nestedEditors"); //$NON-NLS-1$
								nestedEditorsField.setAccessible(true);
								List<?> nestedEditors = (List<?>) nestedEditorsField.get(editorPart);
								for (Object next : nestedEditors) {
									
									if (next instanceof IEditorPart){
										IEditorPart nextPart = (IEditorPart) next;
										
										title = nextPart.getTitle().toLowerCase();
										
										if(isSourceTab(nextPart, title)) {
											//this is source code
											multiEditor.setActiveEditor(nextPart);
											sourceEditor = nextPart;
											// Leaves both loops as soon as a nested source page is
											// found.
											break out;
										}
										
										if (nextPart instanceof ITextEditor){
											fallbackEditor = nextPart;
										}
										
									}
								}
							}
							catch (Exception e){
								//ignore we could not find nested editors
							}
						}
					}
					
					// sourceEditor still equals the outer editor only when no page matched, which
					// is when the fallback applies.
					if(sourceEditor == editor && fallbackEditor !=null){
						multiEditor.setActiveEditor(fallbackEditor);
						sourceEditor = fallbackEditor;
					}
				}
				catch (Exception e) {
					// Any reflection failure returns an error, and no lines are selected.
					return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "Unable to access pages of multi page editor", e);
				}
			}
			
		} catch (PartInitException e) {
			// Raised when the editor cannot be opened; no selection is attempted.
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "Could not open the file in the editor", e);
		}
		selectLines(sourceEditor);
       return Status.OK_STATUS;
	}
	
	/**
	 * A page qualifies only if it is a text editor whose lowercased title contains "source" or
	 * "src" or equals the file name; for example, a page titled "Foo.java" matches file Foo.java.
	 */
	private boolean isSourceTab(IEditorPart editor, String title){
		
		if (!(editor instanceof ITextEditor)){
			return false;
		}
		
		boolean result = false;
		if(title.contains("source") //$NON-NLS-1$
				||title.equals(file.getName().toLowerCase())
				||title.contains("src"))  //$NON-NLS-1$
			result = true;
		
		return result;
	}
	
	/**
	 * Selects from the start of line from through the end of line to. For from=3 and to=5, it
	 * starts at the offset of line index 2 with length offset(index 4) - offset(index 2) +
	 * length(index 4). The trailing line delimiter is excluded.
	 */
	private void selectLines(IEditorPart editorPart){
		if (!(editorPart instanceof ITextEditor) || from <=0){
			return;
		}
		
		ITextEditor editor = (ITextEditor) editorPart;
		IDocumentProvider provider = editor.getDocumentProvider();
        IDocument document= provider.getDocument(editor.getEditorInput());
        if (document != null){
			IRegion toLineInfo = null;
			try{
				IRegion originalLineInfo = document.getLineInformation(from-1);
				toLineInfo = document.getLineInformation(to-1);
				
				editor.selectAndReveal(originalLineInfo.getOffset(), toLineInfo.getOffset()-originalLineInfo.getOffset()+toLineInfo.getLength());
			}
			catch (BadLocationException e) {
				// Lines outside the document are only logged as a warning, so openInEditor still
				// returns OK.
				Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.privavik.eclipse.code.slack", "Line number not found", e));
			}
        }
        
	}

	/**
	 * Reads the active editor of the active page in the active workbench window.
	 */
	private static IEditorPart getActiveEditor() {
        return Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    }
}
