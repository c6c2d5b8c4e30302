/*
 * Base Eclipse property page that binds SWT widgets to options in a shared working copy of a
 * TypeScript project's configuration. Whenever the element is set or the page is shown, it looks
 * up the TypeScript project and a shared working copy, but only once the project has the
 * TypeScript facet. createContents builds a description label and an install-facet link;
 * subclasses add their own settings container and fill it through the combo, checkbox and text
 * helpers. When a JsonObject node is given, each helper reads its initial value from that node and
 * writes user edits straight back into it. Cancel restores the config, runUpdateJob schedules a
 * workspace job that commits or stores the edits, and dispose releases the working copy;
 * installing the facet through the link rebuilds every control.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.Builders;
import com.privavik.eclipse.typescript.Resources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.config.JsonObject;
import com.privavik.eclipse.typescript.config.Option;
import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.facet.TypeScriptFacetHelper;
import com.privavik.eclipse.typescript.facet.TypeScriptInstallDataModelProvider;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectBase;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectWorkingCopy;
import com.privavik.eclipse.typescript.project.SharedWorkingCopyManager;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;
import com.privavik.eclipse.typescript.wizard.TypeScriptInstallFacetWizard;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.osgi.service.prefs.BackingStoreException;

public abstract class CommonTypeScriptPropertyPage extends PreferencePage
        implements IWorkbenchPropertyPage {

    /**
     * Project the page was opened for, adapted from the element in setElement; also the scheduling
     * rule and preference scope used by the update job.
     */
    protected IProject project;
    /**
     * Shared working copy whose config the widgets edit; stays null until the project has the
     * facet and a TypeScript project is found, and is released in recreateContents and dispose.
     */
    protected ITypeScriptProjectWorkingCopy projectWorkingCopy;

    /**
     * Looked up once and then reused, so later calls to updateWorkingCopy only fetch a missing
     * working copy.
     */
    protected ITypeScriptProject typeScriptProject;

    private Label descriptionLabel;

    private Link installFacetLink;

    /**
     * Parent composite passed to createContents, kept so recreateContents can rebuild the page
     * into the same composite.
     */
    private Composite body;

    /**
     * Subclass settings composite registered through setPageContainer; hidden when the project
     * lacks the facet and disposed on rebuild, so it may be null if a subclass never registers
     * one.
     */
    private Composite container;

    @Override
    public IAdaptable getElement() {
        return project;
    }

    /**
     * Refreshes the working copy and description each time the page is shown, because the facet
     * may have been installed since the controls were built.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            updateWorkingCopy();
            updateDescription();
            if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)
                    && container != null) {
                container.setVisible(false);
            }
        }
    }

    /**
     * Sends the text to the page's own wrapping label instead of the inherited description; it is
     * ignored before createContents or after disposal, and the relayout lets a longer text take
     * more lines.
     */
    @Override
    public void setDescription(String description) {
        if (descriptionLabel != null && !descriptionLabel.isDisposed()) {
            descriptionLabel.setText(description);
            descriptionLabel.getParent().layout(true, true);
        }
    }

    @Override
    public void setElement(IAdaptable object) {
        project = object.getAdapter(IProject.class);
        updateWorkingCopy();
    }

    /**
     * Does nothing without the facet. Each lookup runs only while its field is null, so repeated
     * calls from setVisible neither fetch a second working copy nor add a second description
     * listener.
     */
    private synchronized void updateWorkingCopy() {
        if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
            if (typeScriptProject == null) {
                typeScriptProject = TypeScriptProjectManager
                        .getManager()
                        .getContainer(project).getProject(project);
            }
            // The container can return no project, in which case no working copy is taken and the
            // fields stay null.
            if (projectWorkingCopy == null && typeScriptProject != null) {
                projectWorkingCopy = SharedWorkingCopyManager
                        .getWorkingCopy(typeScriptProject);
                // Keeps the description text in step with the working copy whenever it reports a
                // changed file.
                projectWorkingCopy.addWorkingCopyListener(
                        new ITypeScriptProjectWorkingCopy.IWorkingCopyChangedListener() {

                            @Override
                            public void workingCopyChanged(IFile file) {
                                updateDescription();
                            }
                        });
            }
        }
    }

    /**
     * Discards unsaved edits by restoring the working copy's config, but only when a working copy
     * was actually obtained.
     */
    @Override
    public boolean performCancel() {
        if (TypeScriptFacetHelper.hasTypeScriptFacet(project)
                && projectWorkingCopy != null) {
            projectWorkingCopy.getConfig().restore();
        }
        return super.performCancel();
    }

    protected void setPageContainer(Composite container) {
        this.container = container;
    }

    /**
     * Requires typeScriptProject to be set, which only happens once updateWorkingCopy has run with
     * the facet present.
     */
    protected TypeScriptVersion getTypeScriptVersion() {
        return typeScriptProject.getVersion();
    }

    /**
     * Releasing the working copy and nulling the field forces updateWorkingCopy to obtain a fresh
     * one for the newly installed facet before any controls are rebuilt.
     */
    private void recreateContents() {
        if (projectWorkingCopy != null) {
            SharedWorkingCopyManager.releaseWorkingCopy(typeScriptProject);
            projectWorkingCopy = null;
        }
        updateWorkingCopy();
        descriptionLabel.dispose();
        installFacetLink.dispose();
        container.dispose();
        // The children left after the disposals are captured before createContents adds new
        // controls, so that only these older controls are moved below the returned control and the
        // rebuilt controls come first.
        Control[] children = body.getChildren();
        Control res = createContents(body);
        if (res != null) {
            res.setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        for (Control child : children) {
            child.moveBelow(res);
        }
        updateDescription();
        body.layout(true, true);
        // Resizes the dialog shell to fit the rebuilt contents.
        body.getShell().pack(true);
    }

    /**
     * Places the label and link directly in the parent and returns that same parent, so a subclass
     * can create its container inside it; the parent is remembered as body for rebuilding.
     */
    @Override
    protected Control createContents(Composite parent) {
        descriptionLabel = new Label(parent, SWT.WRAP);
        descriptionLabel.setFont(parent.getFont());
        descriptionLabel
                .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        installFacetLink = new Link(parent, SWT.NONE);
        installFacetLink.setText("<a>Install TypeScript facet...</a>");
        // If a TypeScript project already exists, the facet is installed directly through the data
        // model's default operation with tsconfig generation turned off, and failures are only
        // logged; otherwise the install wizard is opened. In both cases the page is rebuilt only
        // if the facet is present afterwards, so a cancelled wizard leaves the page unchanged.
        installFacetLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ITypeScriptProject tp = TypeScriptProjectManager.getManager()
                        .getContainer(project).getProject(project);
                if (tp != null) {
                    IDataModel dm = DataModelFactory
                            .createDataModel(new TypeScriptInstallDataModelProvider());
                    dm.setProperty("IFacetDataModelProperties.FACET_PROJECT_NAME",
                            project.getName());
                    dm.setProperty(
                            "ITypeScriptFacetInstallDataModelProperties.GENERATE_TSCONFIG",
                            false);
                    try {
                        dm.getDefaultOperation().execute(
                                new NullProgressMonitor(), null);
                    } catch (ExecutionException e1) {
                        TypeScriptPlugin.getDefault().log(e1);
                    }
                } else {
                    IWizard wizard = new TypeScriptInstallFacetWizard(project);
                    WizardDialog dialog = new WizardDialog(
                            installFacetLink.getShell(), wizard);
                    dialog.open();
                }
                if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
                    recreateContents();
                }
            }
        });

        body = parent;
        return parent;
    }

    /**
     * Sets the label's width hint to the body's preferred width so that the wrapping description
     * follows the width of the other controls instead of setting it; the cast relies on the
     * GridData set in createContents.
     */
    @Override
    protected Point doComputeSize() {
        if (descriptionLabel != null && body != null) {
            Point bodySize = body.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            GridData gd = (GridData) descriptionLabel.getLayoutData();
            gd.widthHint = bodySize.x;

        }

        return getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }

    /**
     * Runs as a user job with the project as its scheduling rule, so it never overlaps other jobs
     * holding that project's rule; the page returns before the job finishes.
     */
    protected void runUpdateJob() {
        WorkspaceJob job = new UpdateConfigurationJob(projectWorkingCopy);
        job.setUser(true);
        job.setRule(project);
        job.schedule();
    }

    /**
     * Captures the config file and config at construction, but reads the page's projectWorkingCopy
     * field when it runs.
     */
    private class UpdateConfigurationJob extends WorkspaceJob {

        private IFile configFile;

        private TypeScriptConfig config;

        public UpdateConfigurationJob(ITypeScriptProjectBase project) {
            super("Updating tsconfig.json...");
            configFile = project.getConfigFile();
            config = project.getConfig();
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor)
                throws CoreException {
            // A job cancelled before it starts returns CANCEL_STATUS without writing anything.
            if (!monitor.isCanceled()) {
                if (projectWorkingCopy.isDirty()) {
                    // Read before commitChanges so that it reflects the config state from before
                    // the commit.
                    boolean askToRebuild = !config.isDirty();

                    projectWorkingCopy.commitChanges();

                    // The job runs off the UI thread, so the rebuild question is posted to the
                    // display thread with asyncExec and does not block the job.
                    if (askToRebuild && config.isCompileOnSave()) {
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                askForRebuild(project.getProject());
                            }
                        });
                    }

                    // Flushes the plugin's project-scoped preference node so committed preference
                    // changes reach disk; a failure is logged and the job still returns OK.
                    IEclipsePreferences prefs = new ProjectScope(project)
                            .getNode("com.privavik.eclipse.typescript");
                    try {
                        prefs.flush();
                    } catch (BackingStoreException e) {
                        TypeScriptPlugin.getDefault().log(e);
                    }
                } else if (config.isDirty()) {
                    config.store(configFile,
                            projectWorkingCopy.getVersion(),
                            new NullProgressMonitor());
                }
                return Status.OK_STATUS;
            }
            return Status.CANCEL_STATUS;
        }

        /**
         * The Yes button is last at index 2 and is also the default, so only Yes triggers a
         * rebuild; No, Cancel or closing the dialog leave the project as it is. Nothing is asked
         * when no usable shell exists.
         */
        private void askForRebuild(IProject project) {
            String title = Resources.BUNDLE
                    .getString("preferences.compiler.rebuild.dialog.title");
            String message = Resources.BUNDLE
                    .getString("preferences.compiler.rebuild.dialog.message");
            String[] buttonLabels = { IDialogConstants.NO_LABEL,
                    IDialogConstants.CANCEL_LABEL, IDialogConstants.YES_LABEL };

            Shell shell = getShell();
            if (shell != null && !shell.isDisposed()) {
                // index 2 is the "Yes" button
                MessageDialog dialog = new MessageDialog(shell, title, null,
                        message, MessageDialog.QUESTION, buttonLabels,
                        2);
                if (dialog.open() == 2) {
                    Builders.rebuildProject(project);
                }
            }
        }

        /**
         * Returns the shell of the first workbench window that is not disposed, or null when there
         * is no such window.
         */
        private Shell getShell() {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                IWorkbenchWindow[] windows = workbench
                        .getWorkbenchWindows();
                if (windows != null && windows.length > 0) {
                    for (IWorkbenchWindow window : windows) {
                        Shell shell = window.getShell();
                        if (shell != null && !shell.isDisposed()) {
                            return shell;
                        }
                    }
                }
            }
            return null;
        }
    }

    protected Button createRadio(Composite parent, String label,
            SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button.addSelectionListener(listener);
        return button;
    }

    /**
     * Item 0 is a blank entry meaning the option is unset. Each name is then mapped to its int
     * value through setData keyed by that name, so names and values must line up by index and
     * values must hold at least names.length entries. Example: names {"A","B"} and values {1,2}
     * give items blank, "A", "B", and selecting "B" stores 2.
     */
    protected Combo createCombo(Composite container, String label,
            String[] names, int[] values, String optionName,
            JsonObject node) {

        Label targetLabel = new Label(container, SWT.NONE);
        targetLabel
                .setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
                        1, 1));
        targetLabel.setText(label);

        Combo combo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
                1));
        List<String> items = new ArrayList<>();
        items.add("");
        items.addAll(Arrays.asList(names));
        combo.setItems(items.toArray(new String[items.size()]));
        for (int i = 0; i < names.length; i++) {
            combo.setData(names[i], values[i]);
        }
        initializeCombo(combo, optionName, node);
        return combo;
    }

    /**
     * Gives the shared working copy back to SharedWorkingCopyManager when the page is closed.
     */
    @Override
    public void dispose() {
        SharedWorkingCopyManager.releaseWorkingCopy(typeScriptProject);
        super.dispose();
    }

    /**
     * Starts at the blank entry and then selects the first item whose stored value equals the
     * option's value, so an absent option or a value no item stores stays blank. Each call adds
     * another selection listener; choosing the blank entry removes the option by setting it to
     * null, and any other entry stores its mapped value.
     */
    protected void initializeCombo(final Combo combo, final String optionName,
            final JsonObject node) {
        if (!combo.isDisposed()) {
            combo.select(0);
            if (node != null) {
                String[] items = combo.getItems();

                Option<Integer> option = node.getOption(optionName);
                if (option != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (Objects.equals(combo.getData(items[i]), option.getValue())) {
                            combo.select(i);
                            break;
                        }
                    }
                }

                combo.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        int index = combo.getSelectionIndex();
                        if (index == 0) {
                            node.setOption(optionName, null);
                        } else {
                            node.setOption(optionName,
                                    combo.getData(combo.getItem(index)));
                        }
                    }
                });
            }
        }
    }

    /**
     * The checkbox spans two grid columns so that in a two-column layout it takes a whole row.
     */
    protected Button createCheckbox(Composite container, String label,
            String optionName, JsonObject node) {
        Button button = new Button(container, SWT.CHECK);
        button.setText(label);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2,
                1));
        initializeCheckbox(button, optionName, node);
        return button;
    }

    /**
     * Defaults to unchecked and shows the stored value only when the option exists; every toggle
     * then writes the new boolean into the node.
     */
    protected void initializeCheckbox(final Button button,
            final String optionName, final JsonObject node) {
        if (!button.isDisposed()) {
            button.setSelection(false);
            if (node != null) {
                Option<Boolean> option = node.getOption(optionName);
                if (option != null) {
                    button.setSelection(option.getValue());
                }
                button.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        node.setOption(optionName, button.getSelection());
                    }
                });
            }
        }
    }

    /**
     * The label spans two columns, so in a two-column grid the text field starts on the next row.
     */
    protected Text createText(Composite container, String label,
            String optionName, JsonObject node) {

        Label targetLabel = new Label(container, SWT.NONE);
        targetLabel
                .setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2,
                        1));
        targetLabel.setText(label);

        Text text = new Text(container, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
                1));
        initializeText(text, optionName, node);
        return text;
    }

    /**
     * Shows blank for a missing, null or empty value. On each edit an empty field removes the
     * option by setting it to null instead of storing an empty string.
     */
    protected void initializeText(final Text text, final String optionName,
            final JsonObject node) {
        if (!text.isDisposed()) {
            text.setText("");
            if (node != null) {
                Option<String> option = node.getOption(optionName);
                if (option != null) {
                    String value = option.getValue();
                    if (value != null && !value.isEmpty()) {
                        text.setText(value);
                    }
                }
                text.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent event) {
                        String value = text.getText();
                        if (!value.isEmpty()) {
                            node.setOption(optionName, value);
                        } else {
                            node.setOption(optionName, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Names the working copy's config file by its project-relative path; it needs
     * projectWorkingCopy to be set, and subclasses may override it.
     */
    protected String getDescriptionText() {
        return MessageFormat.format(
                "Following settings correspond to the configuration from: {0}",
                projectWorkingCopy.getConfigFile().getProjectRelativePath()
                        .toString());
    }

    /**
     * Switches both the link's visibility and its GridData.exclude flag, so a hidden link also
     * gives up its space in the layout; the relayout in setDescription applies the change.
     */
    private void updateDescription() {
        if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
            setDescription(getDescriptionText());
            installFacetLink.setVisible(false);
            ((GridData) installFacetLink.getLayoutData()).exclude = true;
        } else {
            setDescription(
                    "TypeScript settings related to tsconfig.json are available only if TypeScript facet is installed.");
            installFacetLink.setVisible(true);
            ((GridData) installFacetLink.getLayoutData()).exclude = false;
        }
    }
}
