package com.privavik.eclipse.code.common.ui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PrivavikWizardPage extends WizardPage
{

    public PrivavikWizardPage(String pageName)
    {
        super(pageName);
    }

    public PrivavikWizardPage(String pageName, String title,
            ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    /**
     * This default creates nothing. Subclasses override it to build the page's controls.
     */
    public void createControl(Composite parent)
    {
    }

    public PrivavikWizard getPrivavikWizard()
    {
        // Returns null when the page is not in a PrivavikWizard.
        return hasPrivavikWizard() ? (PrivavikWizard) getWizard() : null;
    }

    public boolean hasPrivavikWizard()
    {
        return (getWizard() instanceof PrivavikWizard);
    }

    public Button getCancelButton(int id)
    {
        // The button getters return null when the page is not in a PrivavikWizard, or when that
        // wizard is not hosted by a PrivavikWizardDialog.
        if (!hasPrivavikWizard())
        {
            return null;
        }
        return getPrivavikWizard().getCancelButton();
    }

    public Button getBackButton()
    {
        if (!hasPrivavikWizard())
        {
            return null;
        }
        return getPrivavikWizard().getBackButton();
    }

    public Button getNextButton()
    {
        if (!hasPrivavikWizard())
        {
            return null;
        }
        return getPrivavikWizard().getNextButton();
    }

    public Button getFinishButton()
    {
        if (!hasPrivavikWizard())
        {
            return null;
        }
        return getPrivavikWizard().getFinishButton();
    }

    /**
     * Saves dialog based settings. May be overridden by wizard pages to save
     * their specific settings. Wizard {@link #saveDialogSettings()} method
     * ensures this method is called for all wizard pages.
     */
    public void saveDialogSettings()
    {
    }
}
