package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.wizards.NewSpringBeanWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * New Bean: opens the bean wizard, which appends the new &lt;bean&gt; to the document's root
 * element of the edited config.
 */
public class NewSpringBeanAction extends Action {

    private IInputProvider viewer;
    private IDOMModel model;

    /** For the editor's context menu, which hands in the model through setModel. */
    public NewSpringBeanAction() {
        super(Messages.NewSpringBeanAction_action_New_Bean);
    }

    /** For the outline, whose input is the model. */
    public NewSpringBeanAction(IInputProvider viewer) {
        this();
        this.viewer = viewer;
    }

    public void setModel(IDOMModel model) {
        this.model = model;
    }

    public void run() {
        final IDOMModel m = model != null ? model : SpringModelActions.getModel(viewer);
        WizardUtil.launchWizard(new NewSpringBeanWizard(SpringModelActions.getJavaProject(), m, null));
    }
}
