/*
 * Opens a workspace file in an editor and selects a range of lines, reporting problems as a status
 * instead of throwing. openInEditor opens the file through the local file system and then takes
 * the active editor. For a multi-page editor it reaches the protected page accessors by reflection
 * and activates the page that looks like source text. After that, selectLines highlights the lines
 * from from to to. If the file cannot be opened, the result is an error status. If the pages
 * cannot be read, the result is a different error status and no lines are selected.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.Activator;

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
	 * One-based, inclusive line numbers. A from of 0 or less means no selection is made.
	 */
	private int to;
	private int from;

	public OpenFileInEditor(IFile file, int from, int to) {
		this.file = file;
		this.from = from;
		this.to = to;
	}

	public IStatus openInEditor() {

		// Open file in text editor
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.getLocation());
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		try {
			IDE.openEditorOnFileStore(page, fileStore);

			// Active editor outside of multi page editor
			IEditorPart editor = getActiveEditor();
			IEditorPart sourceEditor = editor;

			if (editor instanceof MultiPageEditorPart) {

				MultiPageEditorPart multiEditor = (MultiPageEditorPart) editor;
				int pages;
				
				// Make the protected page accessors accessible
				Method pageCount;
				Method getEditor;

				try {
					IEditorPart fallbackEditor = null;
					// getPageCount and getEditor are protected, so they are looked up as declared
					// methods and made accessible. Any reflection failure reaches the outer catch
					// and returns an error status.
					pageCount = MultiPageEditorPart.class.getDeclaredMethod("getPageCount");
					getEditor = MultiPageEditorPart.class.getDeclaredMethod("getEditor", new Class[] {int.class});
					pageCount.setAccessible(true);
					getEditor.setAccessible(true);

					pages = (Integer) pageCount.invoke(editor);
					// Determine which page is the text editor page					
					pageLoop: for (int i = 0; i < pages; i++) {
						IEditorPart editorPart = (IEditorPart) getEditor.invoke(editor, i);
						String title;

						if (editorPart != null) {
							title = editorPart.getTitle();
							if (title == null) {
								title = "";
							}

							title = title.toLowerCase();

							// detect "Source" editor, fallback to a text editor
							if (isSourceTab(editorPart, title)) {
								multiEditor.setActiveEditor(editorPart);
								sourceEditor = editorPart;
								break;
							} else {
								if (editorPart instanceof ITextEditor) {
									fallbackEditor = editorPart;
								}
							}
							// Handle nested editors
							try {
								Class<? extends IEditorPart> editorClass = editorPart.getClass();
								// Nested editors are read from a private list in the page's
								// superclass. A page without that field, or any other exception
								// here, is passed over, and the loop continues with the next page.
								Field f = editorClass.getSuperclass().getDeclaredField("_nestedEditors");
								f.setAccessible(true);
								List<?> nestedEditors = (List<?>) f.get(editorPart);
								for (Object next : nestedEditors) {
									if (next instanceof IEditorPart) {
										IEditorPart nextPart = (IEditorPart) next;
										title = nextPart.getTitle().toLowerCase();

										if (isSourceTab(nextPart, title)) {
											multiEditor.setActiveEditor(nextPart);
											sourceEditor = nextPart;
											break pageLoop;
										}
										else {
											if (nextPart instanceof ITextEditor) {
												fallbackEditor = nextPart;
											}
										}
									}
								}
							} catch (Exception e) {
								// page has no nested editors
							}
						}

					}

					// Fall back to the last text editor we encountered.
					if (sourceEditor == editor && fallbackEditor != null) {
						multiEditor.setActiveEditor(fallbackEditor);
						sourceEditor = fallbackEditor;
					}

				} catch (Exception e) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Unable to access pages of multi page editor", e);
				}

			}

			selectLines(sourceEditor);

		} catch (PartInitException e) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Could not open the file in the editor", e);
		}

		return Status.OK_STATUS;
	}

	private boolean isSourceTab(IEditorPart editor, String title) {
		if (!(editor instanceof ITextEditor)) {
			return false;
		}
		// Only text editors qualify. Titles are compared in lower case and match on "source",
		// "src" or the file name, so a page titled "Main.java" for Main.java matches.
		if (title.contains("source") || title.equals(file.getName().toLowerCase()) || title.contains("src")) {
			return true;
		}
		return false;
	}

	private void selectLines(IEditorPart editorPart) {

		// Editors that are not text editors get no selection.
		if (editorPart instanceof ITextEditor && from > 0) {
			ITextEditor editor = (ITextEditor) editorPart;
			IDocumentProvider provider = editor.getDocumentProvider();
			IDocument document = provider.getDocument(editor.getEditorInput());

			if (document != null) {
				IRegion originalLineInfo;
				IRegion toLineInfo = null;
				try {
					originalLineInfo = document.getLineInformation(from - 1);
					toLineInfo = document.getLineInformation(to - 1);

					editor.selectAndReveal(originalLineInfo.getOffset(),
							toLineInfo.getOffset() - originalLineInfo.getOffset() + toLineInfo.getLength());
				} catch (BadLocationException e) {
					// if the line number doesn't exist in the file, we'll show the
					// whole file
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.privavik.eclipse.webclipse.slack", "Line number not found", e));
				}

			}

		}
	}
	
	private static IEditorPart getActiveEditor() {
		return Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}
}
