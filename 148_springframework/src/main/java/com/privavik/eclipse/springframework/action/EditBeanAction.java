package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.privavik.eclipse.springframework.wizards.NewSpringBeanWizard;
import com.privavik.eclipse.springframework.wizards.NewSpringWizard;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesWizard;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;

/**
 * Edit: opens the bean wizard on a &lt;bean&gt; element, or the property wizard on a
 * &lt;property&gt; element, in edit mode, so that finishing replaces the element.
 */
public class EditBeanAction extends Action {

    private final IDOMModel model;
    private final Element element;

    public EditBeanAction(IInputProvider viewer, Element element) {
        this(SpringModelActions.getModel(viewer), element);
    }

    public EditBeanAction(IDOMModel model, Element element) {
        super(Messages.EditBeanAction_action_Edit);
        this.model = model;
        this.element = element;
    }

    public void run() {
        final IJavaProject project = SpringModelActions.getJavaProject();
        final NewSpringWizard wizard;
        if (SpringTagUtils.isTypeOf(element, SpringTagUtils.PROPERTY)) {
            wizard = new SpringPropertiesWizard(project, model, Messages.EditBeanAction_wizard_Edit_Property,
                    Messages.EditBeanAction_wizard_Property_Wizard, Messages.EditBeanAction_wizard_Edit_property, element,
                    SpringPropertiesDialog.TYPE_PROPERTY);
        } else {
            wizard = new NewSpringBeanWizard(project, model, element);
        }
        wizard.setEditor(true);
        WizardUtil.launchWizard(wizard);
    }
}
