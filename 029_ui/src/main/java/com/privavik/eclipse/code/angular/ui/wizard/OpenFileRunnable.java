/*
 * Opens a workspace file in an editor and, when the editor has several pages, switches to a text
 * page that looks like source. run delegates to openFileInEditor. That method relies on
 * PlatformUI's active workbench window, which is null outside the UI thread, so run has to execute
 * on that thread. Pages of a multi-page editor are reached by reflection. Each nested editor list
 * is searched for a source tab, with the last text editor seen kept as a fallback.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import com.privavik.eclipse.code.angular.ui.AngularUI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class OpenFileRunnable implements Runnable {
    
    /**
     * The file to open; it is set once, by the constructor.
     */
    IFile file; 
    public OpenFileRunnable(IFile file) {
        this.file = file;
    }

    /**
     * Returns false only when the editor cannot be opened; reflection problems are printed and
     * still return true.
     */
    private synchronized boolean openFileInEditor(final IFile file) {
        boolean result = true;

        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Opens by local file system location, so the file must have a location on disk.
        final IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.getLocation());
        try {
           IDE.openEditorOnFileStore(page,fileStore);
           // The active editor is read again after opening, on the assumption that the editor just
           // opened is now active.
           IEditorPart editor = AngularUI.getDefault().getWorkbench()
                   .getActiveWorkbenchWindow().getActivePage().getActiveEditor();
           IEditorPart sourceEditor = editor;
           if (editor instanceof MultiPageEditorPart) {
               MultiPageEditorPart multiEditor = (MultiPageEditorPart) editor;
               try {
                   IEditorPart fallbackEditor = null;
                   // getPageCount and getEditor are protected in MultiPageEditorPart, so they are
                   // looked up and made accessible by reflection.
                   Method pageCount = MultiPageEditorPart.class
                           .getDeclaredMethod("getPageCount");
                   Method getEditor = MultiPageEditorPart.class
                           .getDeclaredMethod("getEditor", int.class);
                   pageCount.setAccessible(true);
                   getEditor.setAccessible(true);
                  
                   int pages = (int) pageCount.invoke(editor);
                   // no source tab found yet
                   sourceEditor = null;
                   pageLoop: for (int i = 0; i < pages; i++) {
                       IEditorPart editorPart = (IEditorPart) getEditor
                               .invoke(editor, i);
                       if (editorPart != null) {
                           String title = editorPart.getTitle();
                           // A null title becomes an empty string, so the lowercase call and
                           // isSourceTab do not fail.
                           title = title == null ? "" : title;
                           title = title.toLowerCase();
                           // The first matching page wins and stops the page loop.
                           if (isSourceTab(file, editorPart, title)) {
                               multiEditor.setActiveEditor(editorPart);
                               sourceEditor = editorPart;
                               break;
                           }
                           // The last text editor seen becomes the fallback if no page matches.
                           if (editorPart instanceof ITextEditor) {
                               fallbackEditor = editorPart;
                           }
                           
                           try {
                               Class<? extends IEditorPart> editorClass = editorPart.getClass();
                               // Looks for a field named _nestedEditors on the page class's
                               // superclass; if the field is missing, the catch below skips it and
                               // moves on to the next page.
                               Field nestedEditorsField = editorClass.getSuperclass().getDeclaredField("_nestedEditors");
                               nestedEditorsField.setAccessible(true);
                               List<?> nestedEditors = (List<?>) nestedEditorsField.get(editorPart);
                               for (Object next: nestedEditors) {
                                   if (next instanceof IEditorPart) {
                                       IEditorPart nextPart = (IEditorPart)next;
                                       title = nextPart.getTitle().toLowerCase();
                                       if (isSourceTab(file, nextPart, title)) {
                                           multiEditor.setActiveEditor(nextPart);
                                           sourceEditor = nextPart;
                                           // A labeled break leaves both the nested loop and the
                                           // page loop.
                                           break pageLoop;
                                       } 
                                       if(nextPart instanceof ITextEditor) {
                                           fallbackEditor = nextPart;
                                       }
                                   }
                               }
                           } catch (Exception e) {
                               // do nothing ..
                           }
                       }
                   }
                   // The fallback is used only when no page matched as source.
                   if (sourceEditor == null && fallbackEditor != null){
                       multiEditor.setActiveEditor(fallbackEditor);
                   }
               } catch (Exception e) {
                   // On failure the editor stays on whatever page it showed, and the method still
                   // returns true.
                   System.out.println("Unable to access pages of multi page editor  ");
                   System.out.println(e.getMessage());
               }
           }
           
        } catch (PartInitException e) {
           System.out.println("Could not open the file in the editor");
           System.out.println(e.getMessage()); 
           result = false;
           // Besides printing, the user sees an error dialog whose text includes the exception
           // message.
           MessageDialog.openError(page.getWorkbenchWindow().getShell(),
                   "Open File", "Could not open the file in the editor: " + e.getMessage());
        }
        // False when the editor could not be opened; page access failures are only printed.
        return result;
    }

    /**
     * True only for text editors whose lowercased title contains "source" or "src", or equals the
     * lowercased file name; for example a page titled "Source" or "index.html" for a file named
     * Index.html matches.
     */
    private boolean isSourceTab(final IFile file, IEditorPart editor,
            String title) {
        if (!(editor instanceof ITextEditor)) {
            return false;
        }

        if (title.contains("source") || title.equals(file.getName().toLowerCase())
                || title.contains("src")) {
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        openFileInEditor(file);
    }
}
