/*
 * Provides a wizard page for choosing a Spring project from a read-only combo, a project-relative
 * folder and a file name, and for creating that file. Each field change runs validate(), which
 * marks the page complete or not and shows the status on the status line. validate() is also where
 * the project and file fields are resolved, so getProject, createXMLDocument, createNewFile,
 * getContainerFullPath and getFileName all depend on an earlier validate() that got past the
 * folder check. In web flow mode, createXMLDocument writes a flow skeleton whose schema depends on
 * the version radio buttons; otherwise it defers to the superclass. createNewFile runs an undoable
 * file-creation operation through the wizard container and reports failures in dialogs.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ide.undo.CreateFileOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.springframework.ide.eclipse.beans.ui.wizards.NamespaceSelectionWizardPage;
import org.springframework.ide.eclipse.beans.ui.wizards.NewBeansConfigFilePage;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

/**
 * Variant of the original wizard page updating it to display a list of
 * available projects and some minor improvements.
 */
public class NewSpringBeansConfigFileWizardPage
    extends NewBeansConfigFilePage
    implements IStringButtonAdapter, IDialogFieldListener {

    // dialog fields
    private ComboDialogField projectsDF;
    /**
     * Holds a folder path relative to the chosen project, typed or filled by the Browse button.
     */
    private StringButtonDialogField newConfigFolderLocationDF;
    private StringDialogField newConfigFileNameDF;
    
    /**
     * Resolved from the combo text in validate(); it stays null until validate() passes the
     * empty-combo check.
     */
    private IProject project;
    
    private IStructuredSelection selection; 
    
    /**
     * Set in validate() once the folder resolves. When a later validate() fails at the folder
     * check, this keeps the previously resolved handle.
     */
    private IFile file;
    
    /**
     * Selects flow mode: a different title and description, the default name flow.xml, the version
     * radio group and flow XML output.
     */
    private boolean webFlow;
    
    /**
     * Exists only in web flow mode; createXMLDocument reads it only after checking webFlow.
     */
    private SelectionButtonDialogFieldGroup webflowVersionDF;
    
    /**
     * Creates a new page.
     */
    public NewSpringBeansConfigFileWizardPage( String pageName,
            IStructuredSelection selection, NamespaceSelectionWizardPage xsdPage, 
            boolean webFlow ) {
        super(pageName, selection, xsdPage);
        this.selection = selection;
        this.webFlow = webFlow;
        // In web flow mode, the superclass title and description are replaced with flow-specific
        // texts.
        if (webFlow) {
            setTitle(Messages.NewSpringBeansConfigFileWizardPage_title_new_web_flow);
            setDescription(Messages.NewSpringBeansConfigFileWizardPage_description_webflow_location);
        }
        setFileExtension("xml"); //$NON-NLS-1$
    }
    
    public void createControl( Composite parent ) {

        final Composite topLevel = new Composite(parent, SWT.NONE);
        // Three columns; every field below fills all three through doFillIntoGrid(topLevel, 3), so
        // each field takes one row.
        topLevel.setLayout(new GridLayout(3, false));
        topLevel.setLayoutData(new GridData(GridData.FILL_BOTH));

        projectsDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        projectsDF.setLabelText(Messages.NewSpringBeansConfigFileWizardPage_label_project);
        projectsDF.doFillIntoGrid(topLevel, 3);
        Set<IProject> projects = SpringCoreUtils.getSpringProjects();        
        ArrayList<String> names = new ArrayList<String>(); 
        for (IProject project : projects) {
            names.add(project.getName());
        }
        // When there are no Spring projects, the combo stays empty and validate() returns the
        // no-projects error, which keeps the page incomplete.
        if (names.size() > 0) {
            projectsDF.setItems(names.toArray(new String[names.size()]));
            IResource resource = PlatformUtil.extractSelection(selection);
            IProject sProject = resource != null ? resource.getProject() : null;
            // The selection's project is preselected only if it is one of the listed Spring
            // projects; otherwise the first listed project is chosen.
            if (sProject != null && names.contains(sProject.getName())) {
                projectsDF.setText(sProject.getName());
            } else {
                projectsDF.selectItem(0);
            }
        }
        // The listener is attached after the initial selection, so setting the initial item cannot
        // call validate() before the folder and file fields exist.
        projectsDF.setDialogFieldListener(this);
        
        newConfigFolderLocationDF = new StringButtonDialogField(this);
        newConfigFolderLocationDF.setLabelText(Messages.NewSpringBeansConfigFileWizardPage_label_folder);        
        newConfigFolderLocationDF.setButtonLabel(Messages.NewSpringSupportConfigWizardPage_button_Browse);
        newConfigFolderLocationDF.doFillIntoGrid(topLevel, 3);
        newConfigFolderLocationDF.getTextControl(topLevel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        newConfigFolderLocationDF.setDialogFieldListener(this);
        
        newConfigFileNameDF = new StringDialogField();
        newConfigFileNameDF.setLabelText(Messages.NewSpringBeansConfigFileWizardPage_label_file);
        newConfigFileNameDF.setDialogFieldListener(this);
        // setTextWithoutUpdate fills in the default name without notifying the listener attached
        // just above.
        newConfigFileNameDF.setTextWithoutUpdate(webFlow ? "flow.xml" : "applicationContext.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        newConfigFileNameDF.doFillIntoGrid(topLevel, 3);
        
        if (webFlow) {
            webflowVersionDF = new SelectionButtonDialogFieldGroup(
                    SWT.RADIO,
                    new String[] { Messages.NewSpringBeansConfigFileWizardPage_radio_web_flow_1,
                            Messages.NewSpringBeansConfigFileWizardPage_radio_web_flow_2 },
                    2);
            webflowVersionDF.setLabelText(Messages.NewSpringBeansConfigFileWizardPage_label_version);
            // Selects the second option (the 2.0 schema) by default and clears the first;
            // createXMLDocument tests these indices.
            webflowVersionDF.setSelection(1, true);
            webflowVersionDF.setSelection(0, false);
            webflowVersionDF.doFillIntoGrid(topLevel, 3);
        }        
                        
        // The folder is prefilled before the first validation, so the initial status already
        // reflects the selected folder.
        initializeControl();
        setControl(topLevel);
        // Validates once at creation, so Finish stays disabled until the fields are valid.
        updateStatus(validate());
    }
    
    private void initializeControl() {             
        // Only a selected folder prefills the location; if a file or project is selected, the
        // folder field is left as it is.
        if (selection != null){
            IResource selResource = PlatformUtil.extractSelection(selection);
            if (selResource == null) return;
            if (selResource.getType() == IResource.FOLDER){                
                // This is the folder's project-relative path; validate() looks it up relative to the
                // chosen project.
                newConfigFolderLocationDF.setTextWithoutUpdate(selResource.getProjectRelativePath().toString());
            }
        }
    }    
    
    public void changeControlPressed( DialogField field ) {
        // The browse dialog is scoped to the Java project named in the combo, so changing the
        // project changes which folders can be picked.
        IJavaProject jProject = JavaMetaUtils.getJavaProject(projectsDF.getText());
        IContainer container = NewSpringSupportConfigWizardPage.doSelectNewConfigFolder(jProject, getShell(),
            true);
        // A null container means the dialog was cancelled, and the field keeps its old value.
        if (container != null) {
            newConfigFolderLocationDF.setText(container.getProjectRelativePath().toString());
            updateStatus(validate());
        }
    }
    
    protected void updateStatus( IStatus status ) {
        // Only an ERROR status blocks completion; warnings and info still let the page finish.
        boolean pageComplete = !status.matches(IStatus.ERROR);
        setPageComplete(pageComplete);
        StatusUtil.applyToStatusLine(this, status);
    }

    public void dialogFieldChanged( DialogField field ) {
        updateStatus(validate());
    }
    
    public void setVisible( boolean visible ) {
        // Only the SWT control's visibility is toggled; the superclass setVisible is not called.
        getControl().setVisible(visible);
    }
    
    /**
     * Checks run in order, and the first failure is returned: a project is chosen, the folder
     * exists as a container in that project, a file name is given, and no file of that name
     * exists. For example, with folder "src" present and name "applicationContext.xml" already in
     * it, the file-exists error is returned, but the project and file fields have already been
     * updated.
     */
    private IStatus validate() {
        IStatus status = StatusInfo.OK_STATUS;        
        if (Util.isNullOrEmpty(projectsDF.getText())){
            return new StatusInfo(IStatus.ERROR, Messages.NewSpringBeansConfigFileWizardPage_error_no_spring_projects_found);
        }
        project = Util.getProject(projectsDF.getText());
        // The folder text is a project-relative path, matching what initializeControl and the
        // Browse button store.
        IResource member = project.findMember(newConfigFolderLocationDF.getText());
        if (member == null || ! (member instanceof IContainer)) {
            return new StatusInfo(IStatus.ERROR, Messages.NewSpringBeansConfigFileWizardPage_error_folder_na);
        }
        if (Util.isNullOrEmpty(newConfigFileNameDF.getText())) {
            // For an empty name, the status comes from the workspace's own name validation for
            // files.
            return ResourcesPlugin.getWorkspace().validateName("", IResource.FILE); //$NON-NLS-1$
        }
        // The name is parsed as a path, so a value such as "sub/x.xml" resolves below the chosen
        // folder.
        file = ((IContainer)member).getFile(new Path(newConfigFileNameDF.getText()));
        if (file != null && file.exists()) {
            return new StatusInfo(IStatus.ERROR, Messages.NewSpringBeansConfigFileWizardPage_error_file_exists);
        }
        return status;
    }
    
    public IProject getProject() {
        return project;
    }    
    
    @Override
    protected InputStream createXMLDocument() throws Exception {
        // Outside web flow mode, the superclass builds the beans document.
        if (! webFlow) return super.createXMLDocument();
        // Line breaks follow the project's setting, except the XML declaration, which println ends
        // with the platform separator.
        String lineSeparator = SpringCoreUtils.getLineSeparator(null, file.getProject());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The same charset names the encoding in the declaration and encodes the bytes, so the two
        // agree.
        String charSet = getUserPreferredCharset();        
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, charSet));       
        writer.println("<?xml version=\"1.0\" encoding=\"" + charSet + "\"?>");
        StringBuilder result = new StringBuilder();
        result.append("<flow xmlns=\"http://www.springframework.org/schema/webflow\"").append(lineSeparator); //$NON-NLS-1$
        result.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"").append(lineSeparator); //$NON-NLS-1$
        result.append("   xsi:schemaLocation=\"http://www.springframework.org/schema/webflow").append(lineSeparator); //$NON-NLS-1$
        // Radio index 1 selects the 2.0 schema and index 0 the 1.0 schema. For example, with index
        // 0 selected, the output references spring-webflow-1.0.xsd and also gets the start-state
        // line below.
        if (webflowVersionDF.isSelected(1)) {
            result.append("        http://www.springframework.org/schema/webflow/spring-webflow-2.0.xsd\">"); //$NON-NLS-1$
        } else {
            result.append("        http://www.springframework.org/schema/webflow/spring-webflow-1.0.xsd\">"); //$NON-NLS-1$
        }
        result.append(lineSeparator).append(lineSeparator);
        if (webflowVersionDF.isSelected(0)) {
            result.append("    <start-state idref=\"start\" />").append(lineSeparator).append(lineSeparator); //$NON-NLS-1$
        }        
        // Both versions get an empty view-state named start; only version 1 refers to it through
        // start-state.
        result.append("    <view-state id=\"start\">").append(lineSeparator) //$NON-NLS-1$
              .append("    </view-state>").append(lineSeparator).append(lineSeparator); //$NON-NLS-1$
        result.append("</flow>"); //$NON-NLS-1$
        writer.write(result.toString());
        writer.flush();
        outputStream.close();
        InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        return inputStream;
    }
    
    /**
     * Creates the file through an undoable CreateFileOperation in the wizard container. Returns
     * null when cancelled, when creation fails or on an unexpected runnable failure, otherwise
     * the handle validate() resolved.
     */
    public IFile createNewFile() {

        // The file resolved by the last validate() is captured, so the page must be valid before
        // this is called.
        final IFile newFileHandle = file;
        // This one-element array lets the runnable report failure, because an anonymous class
        // cannot assign a local variable.
        final boolean[] failed = new boolean[1];
        final InputStream initialContents = this.getInitialContents();

        IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run( IProgressMonitor monitor ) {
                CreateFileOperation op = new CreateFileOperation(newFileHandle, null, initialContents,
                    Messages.WizardNewFileCreationPage_title);
                try {
                    op.execute(monitor, WorkspaceUndoUtil
                            .getUIInfoAdapter(getShell()));
                } catch (ExecutionException e) {
                    failed[0] = true;
                    // The operation may run off the UI thread, so the dialogs are opened with
                    // syncExec on the display thread.
                    getContainer().getShell().getDisplay().syncExec(
                        new Runnable() {
                            public void run() {
                                // A CoreException cause carries a status that ErrorDialog shows;
                                // any other cause is logged and shown as an internal error
                                // message.
                                if (e.getCause() instanceof CoreException) {
                                    ErrorDialog
                                            .openError(
                                                getContainer()
                                                        .getShell(),
                                                Messages.WizardNewFileCreationPage_errorTitle,
                                                null, // no special
                                                                        // message
                                                ((CoreException) e
                                                        .getCause())
                                                        .getStatus());
                                } else {
                                    IDEWorkbenchPlugin
                                            .log(
                                                this.getClass(),
                                                "createNewFile()", e.getCause()); //$NON-NLS-1$
                                    MessageDialog
                                            .openError(
                                                getContainer().getShell(),
                                                Messages.WizardNewFileCreationPage_internalErrorTitle,
                                                NLS
                                                        .bind(
                                                                Messages.WizardNewFileCreationPage_internalErrorMessage,
                                                                e
                                                                        .getCause()
                                                                        .getMessage()));
                                }
                            }
                        });
                }
            }
        };
        try {
            // Runs the operation forked and cancellable; cancelling raises InterruptedException,
            // and this method then returns null.
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            return null;
        } catch (InvocationTargetException e) {
            IDEWorkbenchPlugin.log(this.getClass(), "createNewFile()", //$NON-NLS-1$
                e.getTargetException());
            MessageDialog
                    .open(
                        MessageDialog.ERROR,
                        getContainer().getShell(),
                        IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
                        NLS
                                .bind(
                                        IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorMessage,
                                        e.getTargetException().getMessage()),
                        SWT.SHEET);
            return null;
        }
        // A failure reported by the runnable also gives null, so callers get a file only when
        // creation succeeded.
        return failed[0] ? null : file;
    }
    
    public IPath getContainerFullPath() {
        // This is the full path of the resolved file, file name included, not of its folder.
        return file.getFullPath();
    }
    
    public String getFileName() {
        return file.getName();
    }
    
}
