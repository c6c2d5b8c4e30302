/*
 * Opens a workspace file in an editor and, when that editor has several pages, brings forward the
 * page that shows the file's source text. The element-creation job queues instances with
 * Display.asyncExec, and run delegates to openFileInEditor. Protected page accessors of
 * MultiPageEditorPart and a private nested-editor field are reached through reflection, and pages
 * are matched by title through isSourceTab.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class OpenFileRunnable implements Runnable {
	IFile file;

	public OpenFileRunnable(IFile file) {
		this.file = file;
	}

	private synchronized boolean openFileInEditor(IFile file) {
		boolean result = true;
		// Needs an active workbench window, so it must run on the UI thread; the file is opened
		// through its local file-system location.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.getLocation());

		try {
			// Open in editor
			IDE.openEditorOnFileStore(page, fileStore);

			IEditorPart sourceEditor = Angular2UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().getActiveEditor();

			if (sourceEditor instanceof MultiPageEditorPart) {
				MultiPageEditorPart multiEditor = (MultiPageEditorPart) sourceEditor;

				// callgetPageCount() using reflection. Method is protected
				IEditorPart tempEditor = null;
				try {
					// These methods are protected, so they are looked up on MultiPageEditorPart
					// itself and made accessible; any reflection failure is caught below and only
					// printed.
					Method methodGetPageCount = MultiPageEditorPart.class.getDeclaredMethod("getPageCount"); //$NON-NLS-1$
					Method methodGetEditor = MultiPageEditorPart.class.getDeclaredMethod("getEditor", int.class); //$NON-NLS-1$

					methodGetPageCount.setAccessible(true);
					methodGetEditor.setAccessible(true);

					// get page count
					Integer pageCount = (Integer) methodGetPageCount.invoke(sourceEditor);
					// iterate through the pages
					pages: for (int pageNo = 0; pageNo < pageCount.intValue(); pageNo++) {
						// get the editor reference for the page
						IEditorPart editor = (IEditorPart) methodGetEditor.invoke(sourceEditor, pageNo);
						if (editor != null) {
							String editorTitle = editor.getTitle();

							// the title may not be available yet
							if (editorTitle == null) {
								editorTitle = "";
							}

							editorTitle = editorTitle.toLowerCase();

							// activate the page whose text editor is the source tab
							if (this.isSourceTab(this.file, editor, editorTitle)) {
								// A matching page becomes active and the search stops; otherwise
								// the last text editor seen is kept as a fallback.
								multiEditor.setActiveEditor(editor);
								sourceEditor = editor;
								break;
							} else if (editor instanceof ITextEditor) {
								tempEditor = editor;
							}

							// look for the source tab among the nested editors of the page
							try {
								Class<? extends IEditorPart> editorClass = editor.getClass();
								// The field is read from the page editor's direct superclass only;
								// pages without it throw, and the exception is ignored.
								Field field = editorClass.getSuperclass().getDeclaredField("_nestedEditors"); //$NON-NLS-1$
								field.setAccessible(true);
								@SuppressWarnings("unchecked")
								List<IEditorPart> nestedEditors = (List<IEditorPart>) field.get(editor);

								Iterator<?> nestedEditorsIterator = nestedEditors.iterator();
								while (nestedEditorsIterator.hasNext()) {
									Object nestedEditor = nestedEditorsIterator.next();
									if (nestedEditor instanceof IEditorPart) {
										IEditorPart iEditorPart = (IEditorPart) nestedEditor;
										editorTitle = iEditorPart.getTitle().toLowerCase();
										if (this.isSourceTab(this.file, iEditorPart, editorTitle)) {
											multiEditor.setActiveEditor(iEditorPart);
											sourceEditor = iEditorPart;
											// break pages leaves both loops at once, because the
											// match was found inside a nested editor.
											break pages;
										} else if (iEditorPart instanceof ITextEditor) {
											tempEditor = iEditorPart;
										}
									}
								}
							} catch (Exception e) {
								// ignore
							}
						}
					}

					// sourceEditor still equals multiEditor only when no page matched; the last
					// text editor found, if any, is then shown instead.
					if ((sourceEditor == multiEditor) && (tempEditor != null)) {
						multiEditor.setActiveEditor(tempEditor);
					}
				} catch (Exception e) {
					System.out.println("Unable to access pages of multi page editor  "); //$NON-NLS-1$
					System.out.println(e.getMessage());
				}
			}
		} catch (PartInitException e) {
			System.out.println("Could not open the file in the editor"); //$NON-NLS-1$
			System.out.println(e.getMessage());
		}

		return result;
	}

	private boolean isSourceTab(IFile file, IEditorPart editor, String tabName) {

		// Only text editors qualify; a lowercased title matches if it contains source or src, or
		// equals the file name, e.g. hero.component.ts.
		if (!(editor instanceof ITextEditor)) {
			return false;
		}

		// a tab titled 'source', 'src' or with the file name
		if ((tabName.contains("source") || tabName.equals(file.getName().toLowerCase()) || tabName.contains("src"))) {
			return true;
		}

		return false;
	}

	@Override
	public void run() {
		openFileInEditor(this.file);
	}
}
