/*
 * Generates the new TypeScript file from the wizard's data model. execute resolves the project and
 * folder from LOCATION, creating missing folders, fills the chosen template from the plug-in
 * bundle with the type name and indentation, and writes it as FILE_NAME inside that folder. It
 * then schedules opening the file in an editor on the display thread, using the workbench helpers
 * at the end to find a window, page and shell.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

import com.privavik.eclipse.code.ui.CodeUI;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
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

@SuppressWarnings("restriction")
public class NewTypeScriptElementOperation extends AbstractDataModelOperation implements INewTypeScriptElementModelProperties {
    
    /**
     * Bundle-relative folder holding the templates named by TEMPLATE_NAME, such as new_class.txt.
     */
    private static final IPath TEMPLATES_ROOT = new Path("resources/templates/wizards/typescript");
    
    public NewTypeScriptElementOperation(IDataModel model) {
        super(model);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        
        final String fileName = getDataModel().getStringProperty(FILE_NAME);
        final String containerName = getDataModel().getStringProperty(LOCATION);
        final IContainer container;
        // Two work units: one after writing the file, one after scheduling the editor.
        monitor.beginTask("Creating " + fileName, 2);
        
        IPath sourceFolderPath = new Path(containerName);
        String projectName = sourceFolderPath.segment(0);
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        IContainer parent = null;
        // LOCATION /proj means the project root itself; /proj/src/app means folder src/app in
        // proj, created with any missing parents first.
        if(sourceFolderPath.segmentCount() > 1) {
            IFolder srcF = project.getFolder(sourceFolderPath.removeFirstSegments(1));
            if(! srcF.exists()) {
                createParents(srcF);
            }
            parent = srcF;
        } else {
            parent = project;
        }
        
        container = parent;
        final IFile file = container.getFile(new Path(fileName));

        try {
            InputStream stream = createFileContent();
            // A null stream means the template was not found or could not be read, and then no
            // file is written; an existing file is overwritten rather than failing.
            if (stream != null) {
                if (file.exists()) {
                    file.setContents(stream, true, true, monitor);
                } else {
                    file.create(stream, true, monitor);
                }
                stream.close();
            }
        } catch (IOException e) {
        } catch (CoreException e) {
            CodeUI.getDefault().log(e);
            // Workspace failures are logged and rethrown so the wizard reports that the file could
            // not be created.
            throw new ExecutionException("Could not create file.", e);
        }
        
        monitor.worked(1);
        monitor.setTaskName("Opening file for editing...");
        // The wizard runs execute forked, off the display thread, so the editor is opened later
        // through asyncExec on the display of the first usable window shell.
        getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchPage page = getActivePage();
                if (page != null) {
                    try {
                        IEditorPart part= IDE.openEditor(page, file);
                        if (part instanceof ITextEditor) {
                            ITextEditor editor= (ITextEditor) part;
                            IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
                            
                            // place the caret at the end of the second line
                            final int startLine = 2;
                            int offset = doc.getLineOffset(startLine) - 1;
                            if (offset > 0) {
                                editor.selectAndReveal(offset, 0);
                            }
                        }
                    } catch (PartInitException e) {
                        CodeUI.getDefault().log(e);
                    } catch (BadLocationException e) {
                        CodeUI.getDefault().log(e);
                    }
                }
            }
        });
        monitor.worked(1);
        return Status.OK_STATUS;
    }



    /**
     * Creates folders top-down: missing parent folders are created by recursion before the child,
     * stopping at an existing container or at the project.
     */
    private void createParents(IFolder child) throws ExecutionException {
        IContainer parent = child.getParent();
        if (!parent.exists() && parent instanceof IFolder) {
            createParents((IFolder) parent);
        }
        
        try {
            child.create(IFolder.NONE, true, null);
        } catch (CoreException e) {
            throw new ExecutionException("Could not create source folder.", e);
        }
    }

    /**
     * Returns the filled template as UTF-8 bytes, or null when getContent found nothing.
     */
    private InputStream createFileContent() {
        String content = getContent(getDataModel().getStringProperty(TEMPLATE_NAME));

        if (content != null) {
            content = applyPlaceholders(content);
            return new ByteArrayInputStream(content.getBytes(Charsets.UTF_8));
        } else {
            return null;
        }
    }

    /**
     * Example: "class %name% {" with type name Shape becomes "class Shape {", and each %indent%
     * becomes four spaces.
     */
    private String applyPlaceholders(String content) {
        String result = content.replace("%name%", getDataModel().getStringProperty(TYPE_NAME));
        result = result.replaceAll("%indent%", getIndentText());
        return result;
    }
    
    private String getContent(String filename) {
        // Looks up TEMPLATES_ROOT plus the name inside this plug-in's bundle; a missing entry or a
        // read failure yields null, the latter also logged.
        URL fileUrl = FileLocator.find(CodeUI.getDefault().getBundle(), TEMPLATES_ROOT.append(filename), null);
        if (fileUrl != null) {
            try {
                return Resources.toString(fileUrl, Charsets.UTF_8);
            } catch (IOException e) {
                CodeUI.getDefault().log(e);
                return null;
            }
        } else {
            return null;
        }
    }

    private String getIndentText() {
        return "    ";
    }
    
    /**
     * Returns the active page of the first window that has one, or null when none has one or no
     * windows exist.
     */
    private IWorkbenchPage getActivePage() {
        IWorkbenchWindow[] windows= getWindow();
        if (windows != null) {
            for (IWorkbenchWindow window : windows) {
                IWorkbenchPage page= window.getActivePage();
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
    
    /**
     * Like getActivePage, but returns the first undisposed shell.
     */
    private Shell getShell() {
        IWorkbenchWindow[] windows = getWindow();
        if (windows != null) {
            for (IWorkbenchWindow window : windows) {
                Shell shell= window.getShell();
                if (shell != null && (!shell.isDisposed())) {
                    return shell;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null rather than an empty array when there are no windows, so callers need only the
     * null check.
     */
    private IWorkbenchWindow[] getWindow() {
        IWorkbench workbench= PlatformUI.getWorkbench();
        if (workbench != null) {
            IWorkbenchWindow[] ws= workbench.getWorkbenchWindows();
            if (ws != null && ws.length > 0) {
                return ws;
            }
        }
        return null;
    }

}
