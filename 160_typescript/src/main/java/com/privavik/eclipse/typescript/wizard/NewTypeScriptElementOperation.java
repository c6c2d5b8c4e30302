/*
 * Carries out the wizard's finish step: it resolves the source folder from LOCATION, creates any
 * missing folders, writes a new file built from a bundled template and then opens that file in an
 * editor. The template named by TEMPLATE_NAME is read from the plugin bundle. Its %name% and
 * %indent% placeholders are filled from TYPE_NAME and the editor indent preference, and the text
 * is written as UTF-8. The file is written in execute on the calling thread, while opening the
 * editor is posted to the display thread because the wizard runs the operation forked.
 */
package com.privavik.eclipse.typescript.wizard;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewTypeScriptElementOperation extends AbstractDataModelOperation implements INewTypeScriptElementModelProperties{

    /**
     * Templates are looked up under this path relative to the plugin bundle root, e.g.
     * resources/templates/wizards/new_class_template.txt.
     */
    private static final IPath TEMPLATES_ROOT = new Path( "resources/templates/wizards" ); //$NON-NLS-1$
    
    public NewTypeScriptElementOperation( IDataModel model ) {
        super( model );
    }
    
    @Override
    public IStatus execute( IProgressMonitor monitor, IAdaptable info ) throws ExecutionException {
        String fileName = getDataModel().getStringProperty( FILE_NAME );
        String containerName = getDataModel().getStringProperty( LOCATION );

        // Two units of work: one for writing the file and one for scheduling the editor.
        monitor.beginTask( "Creating " + fileName, 2 ); //$NON-NLS-1$
        
        IContainer container = null;
        IPath sourceFolderPath = new Path(containerName);
        String projectName = sourceFolderPath.segment(0);            
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        // With only the project segment, e.g. /web, the file goes into the project root; a deeper
        // path such as /web/src/app uses folder src/app, which is created first if missing.
        if (sourceFolderPath.segmentCount() > 1) {
            IFolder sourceFolder = project.getFolder(sourceFolderPath.removeFirstSegments(1));
            if (!sourceFolder.exists()) {
                createParents(sourceFolder);
            }
            container = sourceFolder;
        }
        else {
            container = project;
        }
        final IFile file = container.getFile(new Path(fileName));
        try {
            InputStream stream = createFileContent();
            // When no template could be read, no file is written.
            if (stream != null) {
              // An existing file is overwritten with force and with local history kept, instead of
              // create failing on it.
              if (file.exists()) {
                file.setContents(stream, true, true, monitor);
              } else {
                file.create(stream, true, monitor);
              }
              stream.close();
            }
        }
        catch (IOException e) {
        }
        catch (CoreException e) {
            TypeScriptPlugin.getDefault().log(e);
            throw new ExecutionException("Could not create file.", e);
        }
        monitor.worked( 1 );
        
        monitor.setTaskName( "Opening file for editing..." ); //$NON-NLS-1$
        // Opening an editor touches widgets, so it is posted with asyncExec to the display thread
        // instead of running on the forked operation thread; file is final so the runnable can
        // capture it.
        getShell().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                IWorkbenchPage page = getActivePage();
                if (page != null) {
                    try {
                        IEditorPart part = IDE.openEditor(page, file);
                        if (part instanceof ITextEditor) {
                            ITextEditor editor = (ITextEditor) part;
                            IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
                            // getLineOffset(2) is where the third line starts, so one less is the
                            // end of line two; e.g. lines of 10 and 5 characters with single
                            // newlines give 17 - 1 = 16. A document with fewer than three lines
                            // throws BadLocationException, which is logged.
                            int offset = doc.getLineOffset(2) - 1; // Place cursor at the end of the second line
                            if (offset > 0) {
                                editor.selectAndReveal(offset, 0);
                            }
                        }
                    } catch (PartInitException e) {
                        TypeScriptPlugin.getDefault().log(e);
                    } catch (BadLocationException e) {
                        TypeScriptPlugin.getDefault().log(e);
                    }
                }
            }
            
        });
        monitor.worked( 1 );
        
        return Status.OK_STATUS;
    }

    /**
     * Recurses up to the first existing ancestor, then creates folders on the way back down so
     * each parent exists before its child; recursion stops at the project because a project is not
     * an IFolder.
     */
    private void createParents(IFolder folder) throws ExecutionException {
        IContainer parent = folder.getParent();
        if (!parent.exists()) {
            if (parent instanceof IFolder) {
                createParents((IFolder) parent);
            }
        }
        try {
            folder.create(IResource.NONE, true, null);
        } catch (CoreException e) {
            throw new ExecutionException("Could not create source folder.", e);
        }
    }
    
    private InputStream createFileContent() {
        String content = getContent(getDataModel().getStringProperty(TEMPLATE_NAME));
        if (content != null) {
            content = applyPlaceholders(content);
            return new ByteArrayInputStream(content.getBytes(Charsets.UTF_8));
        }
        return null;
    }
    
    private String applyPlaceholders(String content) {
        // replaceAll treats the pattern as a regex and gives special meaning to characters in the
        // replacement, so the type name is quoted to keep dollar signs or backslashes literal.
        String result = content.replaceAll("%name%", Matcher.quoteReplacement(getDataModel().getStringProperty(TYPE_NAME))); //$NON-NLS-1$
        // The indent is made only of spaces, so it needs no quoting.
        result = result.replaceAll("%indent%", getIndentText());
        return result;
    }
    
    private String getContent(String filename) {
        IPath path = TEMPLATES_ROOT.append(filename);
        // FileLocator resolves the path inside the plugin bundle; a missing template gives null,
        // and a read failure is logged and also gives null.
        URL url = FileLocator.find(TypeScriptPlugin.getDefault().getBundle(), path, null);
        if (url != null) {
            try {
                Charset utf8 = Charsets.UTF_8;
                return Resources.toString(url, utf8);
            }
            catch (IOException e) {
                TypeScriptPlugin.getDefault().log(e);
            }
        }
        return null;
    }
    
    private String getIndentText() {
        String indent = new String();
        // Adds one space per unit of the editor.indentSize preference, e.g. 4 gives four spaces;
        // zero or a negative value gives an empty string.
        int size = TypeScriptPlugin.getDefault().getPreferenceStore().getInt( "editor.indentSize" ); //$NON-NLS-1$
        for( int i = 0; i < size; ++i ) {
            indent += " "; //$NON-NLS-1$
        }
        return indent;       
    }
    
    /**
     * Returns the active page of the first window that has one, or null.
     */
    private IWorkbenchPage getActivePage() {
        IWorkbenchWindow[] windows = getWindow();
        if (windows != null) {
          for ( IWorkbenchWindow window : windows ) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null)  {
              return page;
            }
          }
        }
        return null;
      }

      /**
       * Returns the shell of the first window whose shell is not disposed, or null.
       */
      private Shell getShell() {
        IWorkbenchWindow[] windows = getWindow();
        if (windows != null) {
          for (IWorkbenchWindow window : windows) {
            Shell shell = window.getShell();
            if (shell != null &&!shell.isDisposed()) {
              return shell;
            }
          }
        }
        return null;
      }

      /**
       * Returns null rather than an empty array when the workbench has no windows, which both
       * callers above check for.
       */
      private IWorkbenchWindow[] getWindow() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
          IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
          if (windows != null && windows.length > 0) {
            return windows;
          }
        }
        return null;
      }

}
