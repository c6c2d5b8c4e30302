/*
 * Builds an "EAR membership" group that lets the user decide whether a web project joins an EAR
 * and, if so, which one. The checkbox and combo stay bound to the ADD_TO_EAR and EAR_PROJECT_NAME
 * properties of the shared data model through a DataModelSynchHelper. The push button opens an EAR
 * project wizard preset with this model's runtime and an EAR facet version that matches the web
 * facet's JEE level, then writes the new project's name back into the model. Callers should call
 * dispose when the panel goes away so the helper's bindings are released.
 */
package com.privavik.eclipse.j2eedt.facet.ui.internal;

import com.privavik.eclipse.j2eedt.core.version.IJEEVersionInfo;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.j2eedt.ui.wizard.EARProjectWizard;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jst.j2ee.web.project.facet.IWebFacetInstallDataModelProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelSynchHelper;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public final class EarSelectionPanel implements IWebFacetInstallDataModelProperties {

    private final Label label;

    private final Combo combo;

    private final Button newButton;

    private final Button addToEar;

    private final IDataModel model;

    /**
     * Created in the constructor and set to null by dispose, so a second dispose call does
     * nothing.
     */
    private DataModelSynchHelper synchhelper;

    public EarSelectionPanel(IDataModel model, Composite parent) {
        this.model = model;
        this.synchhelper = new DataModelSynchHelper(model);

        Group group = new Group(parent, SWT.NONE);
        group.setLayoutData(gdhfill());
        // Three columns: the checkbox spans a full row, and the next row holds the label, the
        // combo and the button.
        group.setLayout(new GridLayout(3, false));
        group.setText("EAR membership");

        addToEar = new Button(group, SWT.CHECK);
        addToEar.setText("&Add project to an EAR");
        GridDataFactory.defaultsFor(addToEar).span(3, 1).applyTo(addToEar);

        // Two-way binding between the checkbox and ADD_TO_EAR; the null means no other controls
        // are tied to this binding.
        synchhelper.synchCheckbox(addToEar, ADD_TO_EAR, null);

        label = new Label(group, SWT.NONE);
        label.setText("&EAR project name:");

        combo = new Combo(group, SWT.NONE);
        combo.setLayoutData(gdhfill());

        newButton = new Button(group, SWT.PUSH);
        newButton.setText("New &Project...");
        GridDataFactory.defaultsFor(newButton).applyTo(newButton);
        newButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent event) {
                handleAddButton();
            }

        });

        // Binds the combo to EAR_PROJECT_NAME, with the label and the button passed to the helper
        // as the controls that belong to this binding.
        synchhelper.synchCombo(combo, EAR_PROJECT_NAME, new Control[] {
                label, newButton });

        Dialog.applyDialogFont(parent);
    }

    /**
     * Presets the wizard before it opens: it gets the same runtime as this model and an EAR facet
     * version taken from the JEE level of the current web facet version (see getJEEVersion).
     */
    private void handleAddButton() {
        EARProjectWizard wizard = new EARProjectWizard();
        WizardDialog dialog = new WizardDialog(newButton.getShell(), wizard);

        IRuntime runtime = (IRuntime) model
                .getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME);
        IFacetProjectCreationDataModelProperties.FacetDataModelMap m = (IFacetProjectCreationDataModelProperties.FacetDataModelMap) wizard
                .getDataModel().getProperty(
                        IFacetProjectCreationDataModelProperties.FACET_DM_MAP);
        IDataModel facetModel = m.getFacetDataModel("jst.ear");
        facetModel.setProperty(FACET_VERSION,
                getJEEVersion().getEAR().getFacetVersion());
        wizard.getDataModel().setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, runtime);

        // Any result other than cancel is treated as a newly created project. The valid-values
        // change fires before the name is set, so the combo's list is refilled and already holds
        // the new project when it is selected.
        if (dialog.open() != Window.CANCEL) {
            // force refresh in order to get the combo updated
            model.notifyPropertyChange(EAR_PROJECT_NAME, IDataModel.VALID_VALUES_CHG);

            String earproj = wizard.getProjectName();
            model.setProperty(EAR_PROJECT_NAME, earproj);
        }
    }

    /**
     * Tries each JEEProjectType in declaration order and returns the JEE level from the first one
     * that recognises the model's facet version, or null if none does.
     */
    private JEE getJEEVersion() {
        IProjectFacetVersion fv = (IProjectFacetVersion) model
                .getProperty(FACET_VERSION);
        for (JEEProjectType t : JEEProjectType.values()) {
            IJEEVersionInfo info = t.getVersionInfo(fv);
            if (info != null) {
                return info.getJEE();
            }
        }
        return null;
    }

    private static GridData gdhfill() {
        return new GridData(GridData.FILL_HORIZONTAL);
    }

    public static final GridData gdhspan(GridData gd, int span) {
        gd.horizontalSpan = span;
        return gd;
    }

    public void dispose() {
        if (synchhelper != null) {
            synchhelper.dispose();
            synchhelper = null;
        }
    }

    /**
     * Reads the combo's current text directly, so it reflects typed text as well as a chosen
     * entry.
     */
    public String getComboText() {
        return combo.getText();
    }

}
