package com.privavik.eclipse.code.common.ui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Button;

/**
 * Abstract superclass for internal wizards.
 */
public abstract class PrivavikWizard extends Wizard implements
        IPageChangingListener, IPageChangedListener
{

    /**
     * Returns null when the wizard has no container or is hosted by some other kind of container.
     */
    public PrivavikWizardDialog getPrivavikWizardDialog()
    {
        if (getContainer() instanceof PrivavikWizardDialog)
        {
            return (PrivavikWizardDialog) getContainer();
        }
        return null;
    }

    public boolean hasPrivavikWizardDialog()
    {
        // instanceof is false for null, so this just tests whether a PrivavikWizardDialog is
        // present.
        return (getPrivavikWizardDialog() instanceof PrivavikWizardDialog);
    }

    public IWizardPage getCurrentPage()
    {
        return getContainer().getCurrentPage();
    }

    public void showPage(IWizardPage page)
    {
        getContainer().showPage(page);
    }

    public Button getButton(int id)
    {
        // Outside a PrivavikWizardDialog no buttons are reachable, so each button getter returns
        // null.
        if (!hasPrivavikWizardDialog())
        {
            return null;
        }
        return getPrivavikWizardDialog().getButton(id);
    }

    public Button getBackButton()
    {
        return getButton(IDialogConstants.BACK_ID);
    }

    public Button getNextButton()
    {
        return getButton(IDialogConstants.NEXT_ID);
    }

    public Button getFinishButton()
    {
        return getButton(IDialogConstants.FINISH_ID);
    }

    public Button getCancelButton()
    {
        return getButton(IDialogConstants.CANCEL_ID);
    }

    /**
     * Requires a PrivavikWizardDialog as container. PrivavikWizardDialog.createContents calls this
     * once its contents exist.
     */
    public void registerPageListeners()
    {
        getPrivavikWizardDialog().addPageChangedListener(this);
        getPrivavikWizardDialog().addPageChangingListener(this);
    }

    /**
     * This does nothing here. Subclasses override it to react before a page change.
     */
    @Override
    public void handlePageChanging(PageChangingEvent event)
    {
    }

    @Override
    public void pageChanged(PageChangedEvent event)
    {
    }

    public void saveDialogSettings()
    {
        // Only pages that extend PrivavikWizardPage are asked to save. Other pages are skipped.
        for (IWizardPage page : getPages())
        {
            if (page instanceof PrivavikWizardPage)
            {
                ((PrivavikWizardPage) page).saveDialogSettings();
            }
        }
    }
}
