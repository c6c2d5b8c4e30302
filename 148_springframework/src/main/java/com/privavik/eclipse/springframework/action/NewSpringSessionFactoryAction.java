package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.wizards.NewSpringSessionFactoryWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * New Hibernate SessionFactory: opens the NewSpringSessionFactoryWizard, which appends its bean definitions to the document's root element of
 * the edited config.
 */
public class NewSpringSessionFactoryAction extends Action {

    private IInputProvider viewer;
    private IDOMModel model;

    /** For the editor's context menu, which hands in the model through setModel. */
    public NewSpringSessionFactoryAction() {
        super(Messages.NewSpringSessionFactoryAction_action_New_Hibernate_SessionFactory);
    }

    /** For the outline, whose input is the model. */
    public NewSpringSessionFactoryAction(IInputProvider viewer) {
        this();
        this.viewer = viewer;
    }

    public void setModel(IDOMModel model) {
        this.model = model;
    }

    public void run() {
        final IDOMModel m = model != null ? model : SpringModelActions.getModel(viewer);
        WizardUtil.launchWizard(new NewSpringSessionFactoryWizard(SpringModelActions.getJavaProject(), m, null));
    }
}
