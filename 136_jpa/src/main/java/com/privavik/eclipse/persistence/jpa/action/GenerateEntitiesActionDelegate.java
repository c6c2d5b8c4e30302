/*
 * Drives entity generation for the JPA project of a selected workspace resource. Eclipse calls
 * setInitializationData once with the action's configuration. It then calls selectionChanged on
 * each selection, which records the resource and project and enables or disables the action; run
 * later reads that stored state. basicRun resolves the JPA project, its connection profile and a
 * schema name (the default catalog first, else the default schema), and lets the user fix a
 * missing association through the project's JPA properties page. It then picks a generation mode:
 * mode 0 opens a mapping wizard on the matching schema node of an open SQL explorer session, and
 * mode 1 hands off to the Dali platform UI.
 */
package com.privavik.eclipse.persistence.jpa.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.erdesigner.ERDUtils;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;
import com.privavik.eclipse.j2eedt.core.IEJBProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.EJB;
import com.privavik.eclipse.persistence.jpa.core.JPACore;
import com.privavik.eclipse.persistence.jpa.core.Messages;
import com.privavik.eclipse.persistence.jpa.wizard.MEJpaProjectPropertiesPage;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.dtp.MEConnectionFactory;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jpt.jpa.core.JpaPlatform;
import org.eclipse.jpt.jpa.core.JpaProject;
import org.eclipse.jpt.jpa.db.ConnectionProfile;
import org.eclipse.jpt.jpa.ui.JpaPlatformUi;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PreferencesUtil;

@SuppressWarnings("restriction")
public class GenerateEntitiesActionDelegate extends
        LicenseValidatingActionDelegate implements IObjectActionDelegate,
        IExecutableExtension {
    /**
     * Project of the last selected resource; it is reset to null on each selection change and read
     * by every later step of a run.
     */
    private IProject project;
    /**
     * Resolved at the start of basicRun; the link-dialog listener re-reads the profile and
     * defaults from it after the properties page closes.
     */
    private JpaProject persistenceProject;
    private ConnectionProfile driver;
    /**
     * Compared against the toString of each session child node in openMappingWizard; it comes from
     * the default catalog when one exists, else from the default schema.
     */
    private String schema;
    /**
     * Resource from the last non-empty selection; it becomes the wizard's initial Java element
     * only when it is an IContainer.
     */
    private Object selection;
    /**
     * Set from the extension configuration; when true, the action is enabled only for projects
     * whose EJB version spec matches EJB.V_3_0.
     */
    private boolean isEJBAction;
    /**
     * 0 runs the wizard-based generation and 1 the Dali generation; a stored 2 means ask each
     * time, and -1 marks a cancelled prompt so neither generator runs.
     */
    private int generationMode;

    public void setActivePart(IAction theAction, IWorkbenchPart theTargetPart) {
    }

    public void run(IAction theAction) {
        preRunValidate();
        basicRun();
    }

    /**
     * Needs both a profile and a non-empty schema name; it is checked again after the dialogs
     * because the user may have edited the project properties in the meantime.
     */
    private boolean isDriverSchemaOK() {
        if (driver == null || Util.isNullOrEmpty(schema))
            return false;
        return true;
    }

    /**
     * Throws a RuntimeException when the project has no JPA counterpart, and returns quietly when
     * the user leaves the link dialog without a usable profile and schema.
     */
    public void basicRun() {
        persistenceProject = JPACore.getPersistenceProject(project);
        if (persistenceProject == null)
            throw new RuntimeException("Project is not a JPA project");
        driver = persistenceProject.getConnectionProfile();
        schema = persistenceProject.getDefaultCatalog();
        if (schema == null)
            schema = persistenceProject.getDefaultSchema();
        if (!isDriverSchemaOK()) {
            // A one-element array lets the anonymous listener, which is built before the dialog
            // exists, still close that dialog once the association becomes valid.
            final MessageDialog[] errorDialog = new MessageDialog[1];
            errorDialog[0] = PlatformSWTUtil
                    .createLinkDialog(
                            null,
                            MessageDialog.INFORMATION,
                            Messages.GenerateEntitiesActionDelegate_title_driver_assoc_na,
                            Messages.GenerateEntitiesActionDelegate_message_project_not_associated,
                            -1, new SelectionAdapter() {
                                // Opens the project's JPA properties page; on OK it repeats the
                                // catalog-then-schema lookup and closes the notice itself if the
                                // pair is now complete, otherwise the notice stays open.
                                public void widgetSelected(SelectionEvent e) {
                                    PreferenceDialog propDialog = PreferencesUtil
                                            .createPropertyDialogOn(
                                                    null,
                                                    GenerateEntitiesActionDelegate.this.project,
                                                    "org.eclipse.jpt.jpa.ui.jpaProjectProperties",
                                                    null, null);
                                    if (propDialog.open() == Window.OK) {
                                        // The profile and the schema are re-read after the
                                        // properties dialog.
                                        driver = persistenceProject
                                                .getConnectionProfile();
                                        schema = persistenceProject.getDefaultCatalog();
                                        if (schema == null)
                                            schema = persistenceProject.getDefaultSchema();
                                        if (isDriverSchemaOK())
                                            errorDialog[0].close();
                                    }
                                }
                            });
            errorDialog[0].open();
            // The notice can also be dismissed by hand, so validity is tested again here rather
            // than assumed from how the dialog closed.
            if (!isDriverSchemaOK())
                return;
        }

        // May prompt the user; a cancelled prompt sets the mode to -1, which matches neither
        // branch below.
        initGenWizardMode();
        if (generationMode == 0) {
            // ME generation
            doMEGeneration();
        } else if (generationMode == 1) {
            // Classic dali generation
            JpaProject jpaProject = JPACore.getPersistenceProject(project);
            // The UI counterpart is obtained by adapting the project's core JPA platform, and
            // entity generation is handed to it entirely.
            JpaPlatform coreJpaPlatform = jpaProject.getJpaPlatform();
            JpaPlatformUi jpaPlatformUi = (JpaPlatformUi) coreJpaPlatform
                    .getAdapter(JpaPlatformUi.class);

            jpaPlatformUi.generateEntities(jpaProject, null);
        }
    }

    /**
     * Maps the JPA connection profile to a sqlexplorer profile by name, makes sure that profile is
     * open, finds its session node and opens the wizard on the schema. It returns with no wizard
     * when no mapped profile exists, or after an error dialog when opening the profile fails.
     */
    private void doMEGeneration() {

        IConnectionProfile meProfile = MEConnectionFactory
                .getConnectionProfile(driver.getConnectionProfile().getName());
        if (meProfile != null) {
            if (!ERDUtils.findAndOpenProfile(meProfile.getName())) {
                MessageDialog
                        .openError(
                                null,
                                Messages.GenerateEntitiesActionDelegate_title_connection_error,
                                MessageFormat
                                        .format(
                                                Messages.GenerateEntitiesActionDelegate_message_error_connecting_driver,
                                                meProfile.getName()));
                return;
            }
        }

        if (meProfile == null)
            return;

        SessionTreeNode sessionTreeNode = null;
        // Scans the open sessions for one whose profile name equals the mapped profile's name; if
        // names repeat, the first match wins.
        SessionTreeNode[] sessionNodes = SQLExplorerPlugin.getDefault()
                .getSessionTreeModel().getRoot().getSessionTreeNodes();
        for (int i = 0; i < sessionNodes.length; i++) {
            SessionTreeNode node = sessionNodes[i];
            if (node.getProfile().getName().equals(meProfile.getName())) {
                sessionTreeNode = node;
                break;
            }
        }

        // The schema came from the default catalog when one exists, so if no node matched that
        // name the default schema is tried once. For example, if catalog "SALES" is missing from
        // the nodes but default schema "dbo" is present, the second call opens the wizard on
        // "dbo".
        if (!openMappingWizard(sessionTreeNode)
                && persistenceProject.getDefaultCatalog() != null) {
            schema = persistenceProject.getDefaultSchema();
            openMappingWizard(sessionTreeNode);
        }

    }

    /**
     * Reads the project's stored mode, and only the value 2 leads to a prompt. The chosen radio
     * index becomes the mode, and it is saved to the project when OK was pressed with the remember
     * toggle checked.
     */
    private void initGenWizardMode() {
        generationMode = MEJpaProjectPropertiesPage.getGenWizardMode(project);
        // 2 means the user is asked each time
        if (generationMode != 2)
            return;

        MessageDialogWithToggle tDialog = new MessageDialogWithToggle(
                null,
                Messages.GenerateEntitiesActionDelegate_title_generation_mode,
                null,
                Messages.GenerateEntitiesActionDelegate_message_choose_re_tool,
                MessageDialog.QUESTION,
                new String[] { IDialogConstants.OK_LABEL,
                        IDialogConstants.CANCEL_LABEL }, 0,
                Messages.GenerateEntitiesActionDelegate_checkbox_remember_decision,
                false) {
            private MESelectionButtonDialogFieldGroup modeSelectionDF;

            // Builds a two-column area holding a labelled radio group; radio indexes 0 and 1 line
            // up with generation modes 0 and 1.
            protected Control createCustomArea(Composite parent) {
                Composite composite = new Composite(parent, SWT.NULL);
                composite.setLayout(new GridLayout(2, false));
                modeSelectionDF = new MESelectionButtonDialogFieldGroup(
                        SWT.RADIO,
                        new String[] {
                                Messages.GenerateEntitiesActionDelegate_radio_myeclipse_mode,
                                Messages.GenerateEntitiesActionDelegate_radio_dali_mode },
                        1);
                modeSelectionDF
                        .setLabelText(Messages.GenerateEntitiesActionDelegate_label_generation_mode);
                modeSelectionDF.doFillIntoGrid(composite, 2);
                GridData gd = new GridData();
                gd.verticalAlignment = 16;
                modeSelectionDF.getLabelControl(composite).setLayoutData(gd);
                return composite;
            }

            @Override
            protected void setReturnCode(int code) {
                super.setReturnCode(code);

                generationMode = modeSelectionDF.getSelectedIndex();
                if (code == IDialogConstants.OK_ID && getToggleState()) {
                    // save setting
                    MEJpaProjectPropertiesPage.setGenWizardMode(project,
                            generationMode);
                }
            }
        };

        if (tDialog.open() != Window.OK)
            generationMode = -1;
    }

    /**
     * Returns true as soon as it finds a child of the session node whose toString equals schema
     * and has shown the wizard, whether or not the wizard finished. It returns false when no child
     * matches, and the caller decides whether to retry.
     */
    private boolean openMappingWizard(SessionTreeNode sessionTreeNode) {
        Object[] children = new DatabaseContentProvider()
                .getChildren(sessionTreeNode);
        for (int i = 0; i < children.length; i++) {
            if (children[i].toString().equals(schema)) {
                IJavaElement element = null;
                if (selection instanceof IContainer)
                    element = JavaCore.create((IContainer) selection);
                IEJBProject prj = JEEProjectManager.createEJBProject(project);
                // The fourth wizard argument is 2 when the project's EJB version spec matches
                // EJB.V_3_0, and 3 otherwise, including projects for which no EJB project is
                // created.
                boolean isEJB3Plus = prj != null
                        && prj.getVersionSpec().matches(EJB.V_3_0, null);
                NewHibernateMappingWizard wizard = new NewHibernateMappingWizard(
                        project, element,
                        (AbstractSchemaCatalogNode) children[i],
                        isEJB3Plus ? 2 : 3);
                WizardDialog dialog = new WizardDialog(null, wizard);
                dialog.open();
                return true;
            }
        }
        return false;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Clearing the project first means an empty or non-resource selection leaves the action
        // disabled, with no stale project.
        project = null;
        boolean enabled = false;
        IResource resource = PlatformUIUtil.extractSelection(selection);
        if (resource != null) {
            this.selection = resource;
            project = resource.getProject();
            IEJBProject prj = JEEProjectManager.createEJBProject(project);
            boolean isEJB3Plus = prj != null
                    && prj.getVersionSpec().matches(EJB.V_3_0, null);
            // A non-EJB action is enabled for any resource that has a project, while an EJB action
            // also needs the version match; for example, isEJBAction true with isEJB3Plus false
            // leaves the action disabled.
            if (!this.isEJBAction || isEJB3Plus == this.isEJBAction)
                enabled = project != null;
        }
        action.setEnabled(enabled);
    }

    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
        // Eclipse passes the extension's parameters as a Map here; only the exact string "true"
        // under the isejb key turns on the EJB restriction, and a missing key leaves it off.
        Map properies = (Map) data;
        isEJBAction = "true".equals(properies
                .get("com.privavik.eclipse.persistence.jpa.isejb")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
