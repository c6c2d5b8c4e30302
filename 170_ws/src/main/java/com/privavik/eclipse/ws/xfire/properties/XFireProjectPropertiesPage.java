/*
 * Property page where the user picks a project's services configuration file and saves that
 * choice. createContents looks up the project wrapper for the page's element, seeds newConfigPath
 * from the stored location, and shows it in a read-only text field with a browse button. The
 * browse button opens a tree dialog that shows only xml files; the first accepted file becomes
 * newConfigPath and is written into the field. validate runs from createContents and from
 * dialogFieldChanged, and keeps the page invalid until the path names an existing project member.
 * performOk writes the path back, saves, and stages the file, but only when the path differs from
 * the stored one.
 */
package com.privavik.eclipse.ws.xfire.properties;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.XFireProject;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Acts as its own field listener and browse-button adapter, so events from the location field come
 * back to dialogFieldChanged and changeControlPressed.
 */
public class XFireProjectPropertiesPage extends PropertyPage implements
        IDialogFieldListener, IStringButtonAdapter {

    /**
     * Wrapper for the project this page was opened on. It is set in createContents, so every other
     * method relies on createContents having run first.
     */
    private XFireProject project;
    private StringButtonDialogField servicesFileLocationDF;
    /**
     * Project-relative path the user has chosen but not yet applied. Null means no file is chosen,
     * which validate reports as an error.
     */
    private IPath newConfigPath;

    protected Control createContents( Composite parent ) {
        // getElement is cast straight to IProject, so the page expects to be opened only on
        // project elements.
        project = XFireCore.getDefault().getXFireProject(
                ( IProject ) getElement() );
        
        setNewConfigPath(project.getServicesFileLocation());

        Composite composite= new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Group serviceGroup=new Group(composite, SWT.NONE);
        serviceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        serviceGroup.setLayout(new GridLayout(3, false));
        serviceGroup.setText(Messages.XFireProjectPropertiesPage_groubox_service);

        // The field starts with the portable form of the path, or with empty text when no location
        // is stored. The page is passed both as listener and as button adapter.
        servicesFileLocationDF= DialogFieldUtil.createTextFieldWithBrowseButton(
                serviceGroup, Messages.XFireProjectPropertiesPage_label_service_config_location,
                this, this, SWT.NONE, hasNewConfigPath() ? getNewConfigPath().toPortableString() : ""); //$NON-NLS-1$
        // The field is read-only, so the path changes only through the browse dialog, which keeps
        // newConfigPath and the shown text in step.
        DialogFieldUtil.makeReadOnly(servicesFileLocationDF, true);

        Link link = new Link(composite, SWT.NONE);
        link.setText(Messages.XFireLibraryPreferencePage_common_link_configure_wsi_compliance);
        link.addSelectionListener(new SelectionAdapter() {

            // Asks the container hosting this page to switch to another properties page by its id.
            // The cast assumes the container is an IWorkbenchPreferenceContainer.
            public void widgetSelected( SelectionEvent e ) {
                ((IWorkbenchPreferenceContainer) getContainer())
                        .openPage(
                                "com.privavik.eclipse.ws.xfire.wsi.propertiespage", null); //$NON-NLS-1$
            }
        });

        // Validating at creation means a project with no file, or a missing file, opens with the
        // error already shown and the page invalid.
        validate();
        return composite;
    }

    public IPath getNewConfigPath() {
        return newConfigPath;
    }

    public void setNewConfigPath( IPath newConfigPath ) {
        this.newConfigPath = newConfigPath;
    }

    public boolean hasNewConfigPath() {
        if (getNewConfigPath() != null) {
            return true;
        }
        return false;
    }

    /**
     * Browse-button callback for the location field.
     */
    public void changeControlPressed( DialogField field ) {
        selectServiceFile();
    }

    /**
     * Only the first accepted file is used. A cancelled dialog (null) or an empty list leaves both
     * the path and the text unchanged.
     */
    private void selectServiceFile() {
        List configFiles = doSelectExistingConfigFiles(project.getProject());
        if (configFiles == null || configFiles.isEmpty()) {
            return;
        }
        IFile configFile = (IFile)configFiles.get(0);
        // The path is stored project-relative, so validate and the dialog's initial selection
        // resolve it against the project again.
        setNewConfigPath( configFile.getProjectRelativePath() );
        servicesFileLocationDF.setText(getNewConfigPath().toPortableString());
    }

    /**
     * Writes back only when the base page accepts and the chosen path differs from the stored one.
     * An unchanged or absent path skips both the save and the staging.
     */
    public boolean performOk() {
        boolean result = super.performOk();
        if( !result )
            return result;
        if( hasNewConfigPath()
                && ! getNewConfigPath().equals( project.getServicesFileLocation() ) ) {
            // The location is set and saved before staging, so staging receives the project with
            // the new location already in place.
            project.setServicesFileLocation( getNewConfigPath() );
            project.save();
            XFireProjectUtil.stageServicesFileForDeployment( project );
        }
        return result;
    }

    public void dialogFieldChanged( DialogField field ) {
        validate();
    }

    /**
     * One error slot drives both the message and validity. A missing path takes precedence over a
     * missing file, and a null error clears the message and makes the page valid.
     */
    private void validate() {
        String error = null;
        if (!hasNewConfigPath()) {
            error = Messages.XFireProjectPropertiesPage_dialog_error_message_select_service_config;
        } else {
            // findMember returns null when nothing exists at the path, for example after the file
            // was deleted. Both null and a non-existing resource count as not existing.
            IResource configResource = project.getProject().findMember(
                    getNewConfigPath());
            if (configResource == null || !configResource.exists()) {
                error = Messages.XFireProjectPropertiesPage_dialog_error_message_service_config_not_exist;
            }
        }

        setErrorMessage(error);
        setValid(error == null);
    }

    /**
     * Opens a single-selection tree over the given project and preselects the current file if one
     * is chosen. Returns null on cancel; otherwise returns the part of the selection that passes
     * validateSelectedConfigs.
     */
    public List doSelectExistingConfigFiles( IProject theProject ) {
        List result = null;
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(Util
                .getActiveShell(), new WorkbenchLabelProvider(),
                new WorkbenchContentProvider());
        dialog.setTitle(Messages.XFireProjectPropertiesPage_dialog_title);
        dialog.setMessage(Messages.XFireProjectPropertiesPage_dialog_message);
        dialog.addFilter(new FileFilter(new String[] { "xml" })); //$NON-NLS-1$
        // With false, the validator allows OK only for exactly one file.
        dialog.setValidator(new FileSelectionValidator(false));
        dialog.setInput(theProject);
        if (hasNewConfigPath())
            dialog.setInitialSelection(theProject.getFile(getNewConfigPath()));
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
        if (dialog.open() == Window.OK) {
            result = validateSelectedConfigs(dialog.getResult());
        }
        return result;
    }

    /**
     * Splits the dialog result into files recognised as services files and everything else.
     * Rejected entries are listed in a warning, one per line. Only accepted files are returned, so
     * the list can be empty even after OK.
     */
    private List validateSelectedConfigs( Object[] results ) {
        List selected = new ArrayList();
        List rejected = new ArrayList();
        for( int i = 0; i < results.length; i++ ) {
            boolean select = false;
            if( results[ i ] instanceof IFile ) {
                select = XFireProjectUtil.isXFireServicesFileType( ( IFile ) results[ i ] );
            }
            if( select )
                selected.add( results[ i ] );
            else
                rejected.add( results[ i ] );
        }

        if( rejected.size() > 0 ) {
            String rejectString = ""; //$NON-NLS-1$
            for( Iterator iter = rejected.iterator(); iter.hasNext(); ) {
                // Each rejected entry is appended in its toString form, preceded by a newline.
                rejectString += "\n" + iter.next(); //$NON-NLS-1$
            }
            MessageDialog
                    .openWarning(
                            null,
                            Messages.XFireProjectPropertiesPage_dialog_error_title_invalid_resoure,
                            Util
                                    .format(
                                            Messages.XFireProjectPropertiesPage_dialog_error_message_service_configs_invalid,
                                            rejectString ));
            return selected;
        }

        return selected;
    }

    /**
     * Viewer filter that keeps files whose extension matches case-insensitively, plus containers
     * that hold such a file at any depth. A null extension list lets every file through.
     */
    private class FileFilter extends ViewerFilter {

        private String[] allowedFileExtensions;

        public FileFilter( String[] allowedFileExtensions ) {
            this.allowedFileExtensions = allowedFileExtensions;
        }

        public FileFilter( Collection allowedFileExtensions ) {
            this((String[]) allowedFileExtensions
                    .toArray(new String[allowedFileExtensions.size()]));
        }

        public FileFilter() {
            this.allowedFileExtensions = null;
        }

        /**
         * A container is tested by recursing into its members, so a folder is shown only if some
         * descendant file passes. A CoreException while listing members is logged, and the
         * container is hidden.
         */
        public boolean select( Viewer viewer, Object parent, Object element ) {
            if (element instanceof IFile) {
                return hasAllowedFileExtension((IFile) element);
            } else if (element instanceof IContainer) {
                try {
                    IResource[] resources = ((IContainer) element).members();
                    for (int i = 0; i < resources.length; i++) {
                        if (select(viewer, parent, resources[i])) {
                            return true;
                        }
                    }
                } catch (CoreException e) {
                    XFireCore.getDefault().log(e.getStatus());
                }
            }
            return false;
        }

        private boolean hasAllowedFileExtension( IFile file ) {
            if (allowedFileExtensions == null) {
                return true;
            }
            // getFileExtension is null for names without a dot, and such files never match when a
            // list is set. For example, with {"xml"}, 'beans.XML' passes and 'readme' fails.
            String extension = file.getFileExtension();
            if (extension != null) {
                for (int i = 0; i < allowedFileExtensions.length; i++) {
                    if (extension.equalsIgnoreCase(allowedFileExtensions[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns an error status for an empty selection, for more than one item when multiSelect is
     * false, or for any item that is not a file; otherwise returns OK.
     */
    private class FileSelectionValidator implements ISelectionStatusValidator {

        private boolean multiSelect;

        /**
         * Constructor for FileSelectionValidator.
         */
        public FileSelectionValidator( boolean multiSelect ) {
            super();
            this.multiSelect = multiSelect;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.dialogs.ISelectionStatusValidator#validate(java.lang.Object[])
         */
        public IStatus validate( Object[] selection ) {
            int selected = selection.length;
            if (selected == 0 || (selected > 1 && !multiSelect))
                return createStatus(IStatus.ERROR);

            for (int i = 0; i < selected; i++) {
                if (!(selection[i] instanceof IFile)) {
                    return createStatus(IStatus.ERROR);
                }
            }
            return createStatus(IStatus.OK);
        }

        /**
         * The message is empty, so only the severity code carries meaning.
         */
        private IStatus createStatus( int code ) {
            return new StatusInfo(code, ""); //$NON-NLS-1$
        }

    }

}
