package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;

/**
 * Add Property: opens the property wizard on an empty property of a &lt;bean&gt; element;
 * finishing adds it to that bean (as a p: attribute in the p-namespace form).
 */
public class NewPropertyAction extends Action {

    private final IDOMModel model;
    private final Element bean;

    public NewPropertyAction(IInputProvider viewer, Element bean) {
        super(Messages.NewPropertyAction_action_Add_Property);
        this.model = SpringModelActions.getModel(viewer);
        this.bean = bean;
    }

    public void run() {
        if (bean == null || bean.getParentNode() == null) {
            MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.NewPropertyAction_dialog_Warning,
                    Messages.NewPropertyAction_message_Could_not_locate_bean_in_XML_file);
            return;
        }
        final SpringPropertiesWizard wizard = new SpringPropertiesWizard(SpringModelActions.getJavaProject(), model,
                Messages.NewPropertyAction_wizard_Add_Property, Messages.NewPropertyAction_wizard_Property_Wizard,
                Messages.NewPropertyAction_wizard_Add_bean_property, bean, SpringPropertiesDialog.TYPE_PROPERTY);
        // standalone: the page starts empty and finishing writes into the bean
        wizard.setStandalone(true);
        WizardUtil.launchWizard(wizard);
    }
}
