/*
 * Builds the shared wizard-page section where the user either names a new configuration file (a
 * folder plus a file name) or picks an existing one, then checks and resolves that choice.
 * createConfigFileComposite must run before the other methods, since they read the fields it
 * creates. Its radio group, through dialogFieldChanged, switches a stack layout between a new-file
 * panel and an existing-file panel. In Hibernate mode the existing file is typed or browsed into a
 * text field; in Spring mode it is picked from a read-only combo filled with the project's Spring
 * bean configs. validateConfigurationFile turns the current entries into an error, warning or OK
 * status, and getConfigFile turns them into a project file handle.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;

public abstract class NewHibernateSpringSupportWizardPage extends
        NewCoreWizardPage {

    /**
     * Placeholder put into the Spring combo when the project has no bean configs;
     * validateConfigurationFile compares the combo text against this exact string to reject it.
     */
    final static protected String NO_CONFIGS_FOUND = "<"
            + Messages.NewHibernateSpringSupportWizardPage_text_no_configs_found + ">";

    // project
    protected HibernateProject hibernateProject;

    /**
     * Filled lazily by getSpringProject so the Spring model is only queried when a Spring combo is
     * built.
     */
    private BeansProject springProject;

    // controls
    protected Composite stackComposite;

    /**
     * Its topControl decides which of newFileComposite and existingFileComposite is visible;
     * createConfigFileComposite and dialogFieldChanged set it.
     */
    protected StackLayout stackLayout;

    protected Composite newFileComposite;

    protected Composite existingFileComposite;

    // stackControls
    protected StringButtonDialogField folderPathDF;

    protected StringDialogField fileNameDF;

    /**
     * Created only in Hibernate mode and null in Spring mode; getConfigFile relies on that null to
     * tell the two modes apart.
     */
    protected StringButtonDialogField fileDF;

    protected SelectionButtonDialogFieldGroup configChoiceDF;

    /**
     * Created only in Spring mode, so it is null in Hibernate mode.
     */
    protected ComboDialogField springConfigDF;

    /**
     * Fixed at construction; it chooses the "Spring"/"Hibernate" wording, the default file name
     * and which existing-file control is built.
     */
    private boolean springConfig;

    public NewHibernateSpringSupportWizardPage(String pageName,
            String pageTitle, String pageDesc, HibernateProject hibernateProject) {
        super(pageName);

        setTitle(pageTitle);
        setDescription(pageDesc);

        this.hibernateProject = hibernateProject;
        // The mode comes from the runtime subclass, not from a parameter, so only
        // NewHibernateSpringConfigChosenPage instances get the Spring combo.
        this.springConfig = (this instanceof NewHibernateSpringConfigChosenPage);

        // The page starts incomplete, so the wizard cannot finish until the page is marked
        // complete.
        setPageComplete(false);

    }

    protected void dialogFieldChanged(DialogField field) {
        // Only the radio group drives the stack; changes to the other fields pass through here
        // without effect.
        if (field == configChoiceDF) {
            // Index 0 is the new-file option, index 1 the existing-file option, in the order they
            // were created.
            if (configChoiceDF.isSelected(0)) {
                stackLayout.topControl = newFileComposite;
            } else {
                stackLayout.topControl = existingFileComposite;
            }
            // Needed so the stack composite lays out again and actually shows the new top control.
            stackComposite.layout();
        }
    }

    protected void dialogFieldControlPressed(DialogField field) {
        if (field == folderPathDF) {
            // A cancelled dialog returns null, which leaves the typed folder text unchanged;
            // otherwise the text becomes the container's project-relative path.
            IContainer folder = selectConfigFilepath(folderPathDF);
            if (folder != null)
                folderPathDF.setText(folder.getProjectRelativePath()
                        .toString());
        }

        else if (field == fileDF) {
            // Same pattern as the folder browse: only a chosen file replaces the text, stored as a
            // project-relative path.
            IFile file = selectConfigFile();
            if (file != null)
                fileDF.setText(file.getProjectRelativePath().toString());
        }

    }

    protected void dialogFieldCustomButtonPressed(DialogField field,
            int index) {

    }

    protected void dialogFieldListSelectionChanged(DialogField field) {

    }

    protected void dialogFieldDoubleClicked(DialogField field) {

    }

    protected IProject getProject() {
        return hibernateProject.getProject();
    }

    protected BeansProject getSpringProject() {
        // The cast assumes the Spring model's project for this workspace project is a
        // BeansProject.
        if (springProject == null) {
            springProject = (BeansProject) BeansCorePlugin.getModel()
                    .getProject(getProject());
        }
        return springProject;
    }

    protected void createConfigFileComposite(Composite composite, int nColumns) {
        Label label = new Label(composite, SWT.NULL);
        label
                .setText(MessageFormat
                        .format(
                                Messages.NewHibernateSpringSupportWizardPage_label_spring_hibernate_config_file,
                                springConfig ? "Spring" : "Hibernate"));
        // The label spans the full row so the radio group below starts on its own line.
        LayoutUtil.setHorizontalSpan(label, nColumns);

        Composite tComposite = new Composite(composite, SWT.NULL);
        tComposite.setLayout(new GridLayout(2, false));
        LayoutUtil.setHorizontalSpan(tComposite, nColumns);

        String option1 = MessageFormat
                .format(
                        Messages.NewHibernateSpringSupportWizardPage_radio_new_config_file,
                        springConfig ? "Spring" : "Hibernate");
        String option2 = MessageFormat
                .format(
                        Messages.NewHibernateSpringSupportWizardPage_radio_exising_config_file,
                        springConfig ? "Spring" : "Hibernate");

        // The third argument lays the two radio buttons out in one column.
        configChoiceDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
                new String[] { option1, option2 }, 1);
        configChoiceDF.doFillIntoGrid(tComposite, nColumns);
        configChoiceDF.setSelection(0, true);
        configChoiceDF.setDialogFieldListener(getAdapter());

        stackComposite = new Composite(composite, SWT.NULL);
        stackLayout = new StackLayout();
        stackComposite.setLayout(stackLayout);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = nColumns;
        stackComposite.setLayoutData(gd);

        newFileComposite = new Composite(stackComposite, SWT.NULL);
        newFileComposite.setLayout(new GridLayout(3, false));

        folderPathDF = new StringButtonDialogField(getAdapter());
        folderPathDF
                .setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_folder);
        folderPathDF.setButtonLabel(Messages.common_button_browse);
        folderPathDF.doFillIntoGrid(newFileComposite, 3);
        folderPathDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(folderPathDF
                .getTextControl(newFileComposite));
        // setTextWithoutUpdate pre-fills the first source path without notifying the listener, so
        // no validation runs while the page is still being built.
        folderPathDF.setTextWithoutUpdate(SpringHibernateUtils
                .getFirstSourcePath(getProject()));

        fileNameDF = new StringDialogField();
        fileNameDF
                .setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_file_name);
        fileNameDF.doFillIntoGrid(newFileComposite, 3);
        fileNameDF.setDialogFieldListener(getAdapter());
        // Default file names: applicationContext.xml in Spring mode, hibernate.cfg.xml in
        // Hibernate mode.
        fileNameDF.setTextWithoutUpdate(springConfig ? "applicationContext.xml"
                : "hibernate.cfg.xml");

        existingFileComposite = new Composite(stackComposite, SWT.NULL);
        existingFileComposite.setLayout(new GridLayout(3, false));
        if (!springConfig) {
            fileDF = new StringButtonDialogField(getAdapter());
            fileDF
                    .setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_file);
            fileDF.setButtonLabel(Messages.common_button_browse);
            fileDF.doFillIntoGrid(existingFileComposite, 3);
            fileDF.setDialogFieldListener(getAdapter());
            LayoutUtil.setHorizontalGrabbing(fileDF
                    .getTextControl(existingFileComposite));
        } else {
            springConfigDF = new ComboDialogField(SWT.READ_ONLY | SWT.SINGLE);
            springConfigDF
                    .setLabelText(Messages.NewHibernateSpringSupportWizardPage_label_spring_config);
            springConfigDF.doFillIntoGrid(existingFileComposite, nColumns);
            // getSpringConfigs also stores each BeansConfig on the combo under its name; because
            // it always returns at least one entry, selectItem(0) picks the first config or the
            // placeholder.
            springConfigDF.setItems(getSpringConfigs(springConfigDF
                    .getComboControl(existingFileComposite), getSpringProject()));
            springConfigDF.selectItem(0);
            springConfigDF.setDialogFieldListener(getAdapter());
        }

        // Shows the new-file panel first, matching the radio default at index 0.
        stackLayout.topControl = newFileComposite;

    }

    /**
     * Each branch yields one status. Errors stop the checks; a classpath miss is only a warning,
     * so the page may still proceed.
     */
    protected IStatus validateConfigurationFile() {

        IStatus status = OK_STATUS;

        if (configChoiceDF.isSelected(0)) {
            String path = folderPathDF.getText();
            String fileName = fileNameDF.getText();

            if (!getProject().exists(new Path(path))) {
                status = new StatusInfo(IStatus.ERROR,
                        Messages.NewHibernateSpringSupportWizardPage_dialog_error_specified_path_not_exist);
            } else if (Util.isNullOrEmpty(fileName)) {
                status = new StatusInfo(
                        IStatus.ERROR,
                        Messages.NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_specified);
            } else {
                // verify path within classpath
                String projectRelPath = "/" + path + "/" + fileName;

                Path completePath = new Path(getProject().getName() + projectRelPath);

                // A file already at that location is an error, because this branch is meant to
                // create a new file.
                if (getProject().exists(new Path(projectRelPath))) {
                    status = new StatusInfo(
                            IStatus.ERROR,
                            Messages.NewHibernateSpringSupportWizardPage_dialog_error_file_exists);
                } else if (!JavaMetaUtils
                        .isOnClasspath(getProject(), completePath)) {
                    status = new StatusInfo(
                            IStatus.WARNING,
                            Messages.NewHibernateSpringSupportWizardPage_dialog_warning_not_subfolder_of_source_folder);
                }
            }
        } else {
            // In Spring mode the existing-file choice comes from a read-only combo, so only the
            // placeholder entry is rejected.
            if (springConfig && NO_CONFIGS_FOUND.equals(springConfigDF.getText())) {
                status = new StatusInfo(
                        IStatus.ERROR,
                        Messages.NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_specified);
            }
            // In Hibernate mode the text is treated as a project-relative path; a missing file is
            // an error and a file off the classpath is a warning.
            if (!springConfig) {
                String path = fileDF.getText();

                if (Util.isNullOrEmpty(path)) {
                    status = new StatusInfo(
                            IStatus.ERROR,
                            Messages.NewHibernateSpringSupportWizardPage_dialog_error_no_hibernate_config_specified);
                } else {
                    IFile file = getProject().getFile(path);
                    if (!file.exists()) {
                        status = new StatusInfo(
                                IStatus.ERROR,
                                Messages.NewHibernateSpringSupportWizardPage_dialog_error_config_file_not_exist);
                    } else if (!JavaMetaUtils.isOnClasspath(getProject(),
                            file.getFullPath())) {
                        status = new StatusInfo(
                                IStatus.WARNING,
                                Messages.NewHibernateSpringSupportWizardPage_dialog_warning_not_subfolder_of_source_folder);
                    }
                }
            }
        }
        return status;
    }

    /**
     * Returns the element names of the project's bean configs in iteration order and, as a side
     * effect, keys each BeansConfig into the combo's data by that name. Example: two configs give
     * two names; none give the single NO_CONFIGS_FOUND entry, so the array is never empty.
     */
    @SuppressWarnings("unchecked")
    static String[] getSpringConfigs(final Combo combo,
            BeansProject springProject) {
        List<String> configNames = new ArrayList<String>();

        // getConfigs is iterated with a raw Iterator and casts, which is why the unchecked warning
        // is suppressed.
        Iterator iter = springProject.getConfigs().iterator();
        while (iter.hasNext()) {
            BeansConfig config = (BeansConfig) iter.next();
            String configName = config.getElementName();
            configNames.add(configName);
            combo.setData(configName, config);
        }
        if (configNames.size() == 0) {
            configNames.add(NO_CONFIGS_FOUND);
        }

        String[] configNamesA = new String[configNames.size()];
        return configNames.toArray(configNamesA);
    }

    /**
     * Opens a location dialog over the project's Java model, preselecting whatever resource the
     * current text names. A chosen Java element is mapped back to its underlying resource; any
     * other result is cast to a container directly. Returns null when the dialog is cancelled.
     */
    protected IContainer selectConfigFilepath(StringButtonDialogField pathDF) {
        HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(
                getShell(), false);
        dialog
                .setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_filepath);
        dialog
                .setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_location_config_file);
        dialog.setInput(JavaCore.create(getProject()));
        IResource resource = getProject().findMember(
                new Path(pathDF.getText()));
        dialog.setInitialSelection(JavaCore.create(resource));
        if (dialog.open() == Window.OK) {
            Object result = dialog.getFirstResult();
            if (result instanceof IJavaElement) {
                return (IContainer) ((IJavaElement) result).getResource();
            } else
                return (IContainer) dialog.getFirstResult();
        }
        return null;
    }

    /**
     * Browses the project tree, showing projects, folders and files. The validator lets OK succeed
     * only on a single file, so the cast of the first result holds; cancelling returns null.
     */
    private IFile selectConfigFile() {

        Class[] validClasses = new Class[] { IFile.class };
        ISelectionStatusValidator validator = new TypedElementSelectionValidator(
                validClasses, false);
        Class[] filterClasses = { IProject.class, IFolder.class, IFile.class };
        ViewerFilter filter = new TypedViewerFilter(filterClasses);

        ILabelProvider labelProvider = WorkbenchLabelProvider
                .getDecoratingWorkbenchLabelProvider();
        ITreeContentProvider contentProvider = new ProjectHolderContentProvider(
                new ProjectHolderAdapter(getProject()));

        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
                getShell(), labelProvider, contentProvider);
        dialog
                .setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_selection);
        dialog.setValidator(validator);
        dialog.addFilter(filter);
        dialog
                .setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_configuration_file);
        dialog.setInput(getProject());
        // Sorts tree entries by name.
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
        if (dialog.open() == Window.OK) {
            return (IFile) dialog.getFirstResult();
        }
        return null;
    }

    /**
     * Returns whether new file should be created
     */
    public boolean createNewFile() {

        // The null check lets this be called before createConfigFileComposite; it then reports
        // false.
        if (configChoiceDF != null && configChoiceDF.isSelected(0))
            return true;
        return false;

    }

    /**
     * Returns the new config file handle when createNewFile() == true
     * otherwise returns the existing config file handle
     */
    public IFile getConfigFile() {
        // Builds the path the same way as validateConfigurationFile, so the handle returned
        // matches the location that was validated.
        if (createNewFile()) {
            String path = folderPathDF.getText();
            String fileName = fileNameDF.getText();
            return getProject().getFile(
                    new Path("/" + path + "/" + fileName));

        } else {
            IPath path;
            // fileDF is null only in Spring mode; there the combo's config name is resolved as a
            // project-relative path.
            if (fileDF != null) {
                path = new Path(fileDF.getText());
            } else {
                path = new Path(springConfigDF.getText());
            }
            return getProject().getFile(path);
        }

    }

    public String getLocalSessionFactoryClassName() {
        // Delegates to HibernateUtils with this page's Hibernate project.
        return HibernateUtils.getLocalSessionFactoryClassName(hibernateProject);
    }
}
