package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.wizards.NewSpringDatasourceWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * New DataSource: opens the NewSpringDatasourceWizard, which appends its bean definitions to the document's root element of
 * the edited config.
 */
public class NewSpringDataSourceAction extends Action {

    private IInputProvider viewer;
    private IDOMModel model;

    /** For the editor's context menu, which hands in the model through setModel. */
    public NewSpringDataSourceAction() {
        super(Messages.NewSpringDataSourceAction_action_New_DataSource);
    }

    /** For the outline, whose input is the model. */
    public NewSpringDataSourceAction(IInputProvider viewer) {
        this();
        this.viewer = viewer;
    }

    public void setModel(IDOMModel model) {
        this.model = model;
    }

    public void run() {
        final IDOMModel m = model != null ? model : SpringModelActions.getModel(viewer);
        WizardUtil.launchWizard(new NewSpringDatasourceWizard(SpringModelActions.getJavaProject(), m, null));
    }
}
