/*
 * Builds and validates the main page of the wizard that adds Tapestry support to a web project,
 * keeping a shared TapestrySupportCreationData in step with what the user picks. The constructor
 * seeds the data and the dialog fields, and createControl lays them out in four grid columns. Each
 * field change or template selection goes through the inner Adapter, which writes the new value
 * into the creation data and then runs validate(). validate() checks the application name, then
 * the library choice, then the template selector. updateStatus() turns the result into page
 * completion and the status line.
 */
package com.privavik.eclipse.tapestry.capability;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.tapestry.TapestryMessages;
import com.iw.plugins.spindle.UIPlugin;
import com.iw.plugins.spindle.ui.widgets.PreferenceTemplateSelector;
import com.iw.plugins.spindle.ui.wizards.project.TapestryProjectInstaller;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class NewTapestrySupportMainWizardPage extends WizardPage
{

    /**
     * Serves as the page name and as the suffix of the title and description message keys, for
     * example "wizard.title.NEW_TAPESTRYSUPPORT".
     */
    protected static String PAGE_NAME = "NEW_TAPESTRYSUPPORT";

    /**
     * Shared starting status for the validators, returned as is when a check finds nothing to
     * report.
     */
    public static final IStatus OK_STATUS = new StatusInfo();

    protected StringDialogField fApplicationNameDF;

    /**
     * The index of the chosen radio button is stored as the library policy (0, 1 or 2).
     */
    protected SelectionButtonDialogFieldGroup fTapestryLibraryChooseDF;

    /**
     * The index of the chosen radio button is stored as the overwrite policy, and
     * validateApplicationName treats index 2 as forbidding an existing application file.
     */
    protected SelectionButtonDialogFieldGroup fOverwritePolicyChooseDF;

    protected PreferenceTemplateSelector fApplicationTemplateSelector;

    /**
     * One listener instance serves the text field, both radio groups and the template selector,
     * and relays each event back to the enclosing page.
     */
    class Adapter implements IStringButtonAdapter, IDialogFieldListener, ISelectionChangedListener
    {
        public void changeControlPressed(DialogField field)
        {

            NewTapestrySupportMainWizardPage.this.notifyChangeControlPressed(field);
        }

        public void dialogFieldChanged(DialogField field)
        {

            NewTapestrySupportMainWizardPage.this.notifyDialogFieldChanged(field);
        }

        /**
         * A template pick only changes the creation data's template, but the whole page is
         * revalidated so that the selector's own status reaches the status line.
         */
        public void selectionChanged(SelectionChangedEvent event)
        {

            fCreationData.setApplicationFileTemplate(fApplicationTemplateSelector.getSelectedTemplate());
            NewTapestrySupportMainWizardPage.this.updateStatus(validate());
        }
    }

    private Adapter fAdapter = new Adapter();

    /**
     * While set, updateStatus records nothing and leaves page completion and the status line as
     * they were.
     */
    private boolean fIsStatusUpdateDisabled;

    private IStatus fCurrentStatus;

    /**
     * The data object the wizard reads when it finishes, so every field change is copied here
     * before validation runs.
     */
    private TapestrySupportCreationData fCreationData;

    /**
     * Servlet names already declared in the project's web.xml; the application name must not match
     * any of them.
     */
    private Set fPreExistingServletNames;

    /**
     * Constructor for NewTapestrySupportMainWizardPage.
     * 
     * @param creationData
     * @param preExistingServletNames
     */
    public NewTapestrySupportMainWizardPage(TapestrySupportCreationData creationData, Set preExistingServletNames)
    {
        super(PAGE_NAME);

        fCreationData = creationData;
        // The application name defaults to the trimmed project name and is then shown in the text
        // field.
        fCreationData.setApplicationName(Util.trimString(fCreationData.getWebProject().getName()));
        fPreExistingServletNames = preExistingServletNames;

        setTitle(TapestryMessages.getString("wizard.title." + PAGE_NAME)); //$NON-NLS-1$
        setDescription(TapestryMessages.getString("wizard.description." + PAGE_NAME)); //$NON-NLS-1$  

        fApplicationNameDF = new StringDialogField();
        fApplicationNameDF.setLabelText(TapestryMessages.getString("support.appname")); //$NON-NLS-1$
        // Sets the text without notifying the listener, because the controls and validation are
        // not ready while the page is being constructed.
        fApplicationNameDF.setTextWithoutUpdate(fCreationData.getApplicationName());
        fApplicationNameDF.setDialogFieldListener(fAdapter);

        // the button ordering matches the library policy values
        fTapestryLibraryChooseDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[]
        {
            TapestryMessages.getString("support.add2webinfLib"),
            TapestryMessages.getString("support.useTapestryFramework"),
            TapestryMessages.getString("support.dontAddTapestry") }, 3);
        fTapestryLibraryChooseDF.setLabelText(TapestryMessages.getString("support.tapestrylibraries"));
        // The library policy is reset to 0 on every construction, while the overwrite policy keeps
        // whatever the creation data already holds.
        fCreationData.setTapestryLibraryPolicy(0);
        fTapestryLibraryChooseDF.setSelection(fCreationData.getTapestryLibraryPolicy(), true);
        fTapestryLibraryChooseDF.setDialogFieldListener(fAdapter);

        fOverwritePolicyChooseDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[]
        {
            TapestryMessages.getString("support.overwrite.policy.prompt"),
            TapestryMessages.getString("support.overwrite.policy.always"),
            TapestryMessages.getString("support.overwrite.policy.never") }, 3);
        fOverwritePolicyChooseDF.setLabelText(TapestryMessages.getString("support.overwrite.policy"));
        fOverwritePolicyChooseDF.setSelection(fCreationData.getOverwriteFilesPolicy(), true);
        fOverwritePolicyChooseDF.setDialogFieldListener(fAdapter);

        fApplicationTemplateSelector = new PreferenceTemplateSelector(
                "com.iw.plugins.spindle.ui.templateContextType.applicationFile",
                "com.iw.plugins.spindle.ui.templateContextType.applicationFile", UIPlugin.getDefault()
                        .getPreferenceStore());
        // Read-only, so the user can pick a stored template but not edit it on this page.
        fApplicationTemplateSelector.setReadOnly(true);
    }

    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NULL);
        // Four columns lets the label, text and button fields and the three-button radio groups
        // share one grid.
        int nColumns = 4;

        GridLayout layout = new GridLayout(nColumns, false);
        composite.setLayout(layout);

        createApplicationControls(composite, nColumns);

        createSeparator(composite, nColumns);

        createTapestryLibsControls(composite, nColumns);

        createBlankSeparator(composite, nColumns);

        createOverwitePolicyControls(composite, nColumns);

        createBlankSeparator(composite, nColumns);

        createTempateChooserControls(composite, nColumns);

        setControl(composite);

        // set the state of things
        notifyDialogFieldChanged(fApplicationNameDF);

        // Validation runs a second time here so the page starts complete or incomplete according
        // to the initial data, even if status updates are disabled.
        IStatus status = validate();
        setPageComplete(!status.matches(IStatus.ERROR));
    }

    protected void createApplicationControls(Composite parent, int nColumns)
    {
        //  create UI
        fApplicationNameDF.doFillIntoGrid(parent, nColumns);
        // Gives the name field a preferred width of about 40 average characters in the dialog
        // font.
        LayoutUtil.setWidthHint(fApplicationNameDF.getTextControl(null), convertWidthInCharsToPixels(40));
    }

    protected void createTapestryLibsControls(Composite parent, int nColumns)
    {
        //  create UI
        fTapestryLibraryChooseDF.doFillIntoGrid(parent, nColumns);
    }

    protected void createOverwitePolicyControls(Composite parent, int nColumns)
    {
        //  create UI
        fOverwritePolicyChooseDF.doFillIntoGrid(parent, nColumns);
    }

    /**
     * Wraps the template selector in a titled group that spans all nColumns columns and fills the
     * width.
     */
    protected void createTempateChooserControls(Composite parent, int nColumns)
    {
        // create UI elements
        Group group = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        group.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = nColumns;
        group.setLayoutData(data);
        group.setFont(parent.getFont());
        group.setText(UIPlugin.getString("new-project-wizard-page-template-group-label"));
        fApplicationTemplateSelector.createControl(group, nColumns);

        // add listener to relay changes
        fApplicationTemplateSelector.addSelectionChangedListener(fAdapter);

        // load the UI from the prefs
        fApplicationTemplateSelector.load();

    }

    /**
     * Draws a horizontal line one character high across all columns.
     */
    protected void createSeparator(Composite parent, int nColumns)
    {
        (new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(parent, nColumns,
                convertHeightInCharsToPixels(1));
    }

    /**
     * Without the SEPARATOR style, this only adds a blank row one character high as spacing.
     */
    protected void createBlankSeparator(Composite parent, int nColumns)
    {
        (new Separator(SWT.HORIZONTAL)).doFillIntoGrid(parent, nColumns, convertHeightInCharsToPixels(1));
    }

    public void init(IStructuredSelection selection)
    {
    }

    /**
     * Maps the field that changed to the matching creation-data setter, then revalidates. For the
     * radio groups, the first selected index among 0, 1 and 2 becomes the policy.
     */
    public void notifyDialogFieldChanged(DialogField field)
    {
        // make sure the creation data is up to date

        if (field == fApplicationNameDF)
            fCreationData.setApplicationName(fApplicationNameDF.getText());
        else if (field == fTapestryLibraryChooseDF)
        {
            // Radio groups allow one selection, so checking in index order finds the single chosen
            // button; if none is selected, the policy stays unchanged.
            if (fTapestryLibraryChooseDF.isSelected(0))
            {
                fCreationData.setTapestryLibraryPolicy(0);
            } else if (fTapestryLibraryChooseDF.isSelected(1))
            {
                fCreationData.setTapestryLibraryPolicy(1);
            } else if (fTapestryLibraryChooseDF.isSelected(2))
            {
                fCreationData.setTapestryLibraryPolicy(2);
            }
        } else if (field == fOverwritePolicyChooseDF)
        {
            if (fOverwritePolicyChooseDF.isSelected(0))
            {
                fCreationData.setOverwriteFilesPolicy(0);
            } else if (fOverwritePolicyChooseDF.isSelected(1))
            {
                fCreationData.setOverwriteFilesPolicy(1);
            } else if (fOverwritePolicyChooseDF.isSelected(2))
            {
                fCreationData.setOverwriteFilesPolicy(2);
            }

        }

        // Revalidation happens on every change, including changes to the overwrite policy, which
        // affects the application-file check.
        updateStatus(validate());
    }

    public void notifyChangeControlPressed(DialogField field)
    {
        System.out.println("notifyChangeControlPressed");
    }

    /**
     * Runs the checks in a fixed order: name, library choice, then template. The first result
     * whose code equals IStatus.ERROR is returned at once. Otherwise each result is combined with
     * the running status through Util.mostSevere.
     */
    protected IStatus validate()
    {
        IStatus status = OK_STATUS;
        IStatus curStatus = status;

        curStatus = validateApplicationName();
        if (curStatus.getCode() == IStatus.ERROR)
            return curStatus;
        status = Util.mostSevere(status, curStatus);

        curStatus = validateLibChoice();
        if (curStatus.getCode() == IStatus.ERROR)
            return curStatus;
        status = Util.mostSevere(status, curStatus);

        curStatus = fApplicationTemplateSelector.validate();
        if (curStatus.getCode() == IStatus.ERROR)
            return curStatus;
        status = Util.mostSevere(status, curStatus);

        return status;
    }

    /**
     * Three checks, each returning its own ERROR: a blank name, a name already used by a servlet,
     * and an existing application file when the overwrite policy is 2.
     */
    protected IStatus validateApplicationName()
    {
        IStatus status = OK_STATUS;
        // The name is trimmed before checking, so "  shop " is compared and used as "shop".
        String name = Util.trimString(fCreationData.getApplicationName());

        //   check app name defined
        if (Util.isNullOrEmpty(name))
        {
            status = new StatusInfo(IStatus.ERROR, TapestryMessages.getString("support.error.noapplicationdefined"));
            return status;
        }

        // check for conflict in servlet names
        if (fPreExistingServletNames.contains(name))
        {
            status = new StatusInfo(IStatus.ERROR, TapestryMessages.getString("support.error.duplicateServletName",
                    name));
            return status;
        }

        // an existing application file is an error when overwriting is never allowed
        IFile f = fCreationData.getProject().getFile(
                new Path(fCreationData.getContextPath()).addTrailingSeparator().append("WEB-INF/" + name + ".application"));
        // Example: context path "WebContent" and name "shop" give the project file
        // WebContent/WEB-INF/shop.application. If it exists and the policy is 2, the page cannot
        // finish.
        if (f.exists() && fCreationData.getOverwriteFilesPolicy() == 2)
        {
            status = new StatusInfo(IStatus.ERROR, TapestryMessages.getString("support.error.appFileExists", f
                    .getFullPath().toString()));
            return status;
        }

        return status;
    }

    /**
     * Produces warnings only, never an ERROR, so the library choice can never block the page from
     * finishing.
     */
    protected IStatus validateLibChoice()
    {
        IStatus status = OK_STATUS;

        // A new installer is built on each validation, so the library check always sees the
        // project as it is now.
        TapestryProjectInstaller installer = new TapestryProjectInstaller(fCreationData, getShell());

        // check for conflict in tapestry library
        if (installer.projectHasTapestryFrameworkLibrary())
        {
            status = new StatusInfo(IStatus.WARNING, TapestryMessages.getString("support.warning.alreadyhastaplib"));
        }
        // When the project already has the framework library, that warning is returned alone and
        // the policy check below is skipped.
        if (!status.isOK())
            return status;

        // check to see if we will not install jars
        switch (fCreationData.getTapestryLibraryPolicy())
        {
            // Policy 2 is the third button, which adds no Tapestry jars, so the user is warned.
            case 2:
                status = new StatusInfo(IStatus.WARNING, TapestryMessages.getString("support.warning.nocopyjars"));
                break;
            default:
                break;
        }
        return status;
    }

    protected void updateStatus(IStatus status)
    {
        if (!fIsStatusUpdateDisabled)
        {
            fCurrentStatus = status;
            // Only ERROR severity blocks completion; a WARNING is shown in the status line but
            // still lets the wizard finish.
            boolean canFinish = !status.matches(IStatus.ERROR);
            setPageComplete(canFinish);
            StatusUtil.applyToStatusLine(this, status);
        }

    }
}
