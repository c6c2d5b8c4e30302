/*
 * Drives product activation from a main choice page along an automated, manual or code-entry path,
 * each ending on a completion page. getNextPage works out navigation from the main page's
 * selection and records the chosen path. When currentPageUpdated is given the auto page, it starts
 * the background activation. When given the completion page, it either installs the activation
 * code and locks the wizard or reopens the way back to the main page. The auto page calls
 * autoActivationCompleted to jump to completion, and finishing there registers the product or
 * postpones registration.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.activation.ProductActivator;
import com.privavik.eclipse.core.activation.ProductRegistrar;
import com.privavik.eclipse.core.gsdc.GSDCController;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class ActivationWizard extends LicenseEnforcementWizard {
	private static final int AUTO_PATH = 1;
	private static final int MANUAL_PATH = 2;
	private static final int CODE_ENTRY_PATH = 3;
	private static final int COMPLETION_PATH = 4;
	
    private IWorkbench workbench;
    private IStructuredSelection selection;
    private MainActivationWizardPage mainPage;
    private AutoActivationWizardPage autoPage;
    private ManualActivationWizardPage manualPage;
    private CodeEntryActivationWizardPage codeEntryPage;
    private CompletionActivationWizardPage completionPage;
    private int selectedPath;
    private IStatus status;

	public ActivationWizard() {
		setWindowTitle("Product Activation");
        setDefaultPageImageDescriptor(ViperCore.getDefault().getImageDescriptor("icons/subscription_wizban.gif"));
		setHelpAvailable(false);
	}
	
    /* (non-Javadoc)
     * @see com.privavik.eclipse.core.ui.wizard.LicenseEnforcementWizard#addPages()
     */
    @Override
    public void addPages() {
        // Base pages are added before this wizard's own pages.
        super.addPages();
        mainPage = new MainActivationWizardPage();
        addPage(mainPage);
        autoPage = new AutoActivationWizardPage();
        // A null previous page for the auto and completion pages keeps Back from leading into a
        // running activation. The completion page gets a back target only after a failure.
        autoPage.setPreviousPage(null);
        addPage(autoPage);
        manualPage = new ManualActivationWizardPage();
        manualPage.setPreviousPage(mainPage);
        addPage(manualPage);
        codeEntryPage = new CodeEntryActivationWizardPage();
        codeEntryPage.setPreviousPage(mainPage);
        addPage(codeEntryPage);
        completionPage = new CompletionActivationWizardPage();
        completionPage.setPreviousPage(null);
        addPage(completionPage);
    }
    
    /**
     * From the main page with no path selected, for example "later", this returns null and Next
     * stays disabled. Manual activation continues to code entry, and both automated and code entry
     * lead to completion. The completion page and any unlisted page have no next page.
     */
    public IWizardPage getNextPage(IWizardPage page) {
    	ActivationBaseWizardPage nextPage = null;
    	if(page == mainPage) {
    		if(mainPage.isAutomatedSelected()) {
    			nextPage = autoPage;
    			selectedPath = AUTO_PATH;
    		}
    		else if(mainPage.isWebSelected()) {
    			nextPage = manualPage;
    			selectedPath = MANUAL_PATH;
    		}
    		else if(mainPage.isCodeSelected()) {
    			nextPage = codeEntryPage;
    			selectedPath = CODE_ENTRY_PATH;
    		}
    		else {
    			selectedPath = COMPLETION_PATH;
    		}
    	}
    	else if (page == autoPage){
    		nextPage = completionPage;
    	}
    	else if (page == manualPage){
    		nextPage = codeEntryPage;
    	}
    	else if(page == codeEntryPage){
    		nextPage = completionPage;
    	}
    	return nextPage;
    }

	@Override
	public void currentPageUpdated(IWizardPage page) {
		//special case to switch to completion page after auto activation has finished
		if (page == autoPage) {
			// Each time the auto page becomes current, a new activation job is scheduled.
			autoPage.startActivation();
		} else if(page == completionPage) {
			// On success, Cancel and Back are disabled before the code is installed, so the user
			// cannot leave mid-install. On failure, Back leads to the main page so another path
			// can be chosen.
			if(completionPage.isActivationSuccessful()) {
				setCancelEnabled(false);
				completionPage.disableBackButton();
				ProductActivator.getDefault().installActivationCode();
			}
			else {
				setCancelEnabled(true);
				completionPage.setPreviousPage(mainPage);
			}
		}
	}
    
    /**
     * Finish is allowed only on the main page with "later" selected, or on a complete completion
     * page. Every other page returns false.
     */
    public boolean canFinish() {
    	boolean result = false;
    	IWizardPage currentPage = getCurrentPage();
    	if(currentPage == mainPage && mainPage.isLaterSelected())
    		result = true;
    	else if(currentPage == completionPage)
    		result = completionPage.isPageComplete();
    	return result;
    }
    
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
	}
    
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;
    }
    
	public IStructuredSelection getSelection() {
		return selection;
	}
	
	public IWorkbench getWorkbench() {
		return workbench;
	}
	
	public IWizardPage getCurrentPage() {
		// The container is null until the wizard is placed in a dialog.
		return getContainer() == null ? null : getContainer().getCurrentPage(); 
	}
	
	protected void autoActivationCompleted() {
		// The result is shown on the completion page before it is displayed, so the page appears
		// already filled in.
		completionPage.showAutomatedStatus(autoPage.getStatus());
		getContainer().showPage(completionPage);
	}	
	
	protected void manualActivationCompleted() {
		completionPage.showWebCompletion();
	}
	
	public IStatus getStatus() {
		return status;
	}
	
	public boolean performFinish() {
		// Registration happens only when finishing from the completion page while GSDCController
		// is inactive. Finishing via "later" registers nothing. Finish always returns true, so the
		// dialog closes.
		if(getCurrentPage() == completionPage && !GSDCController.getInstance().isActive())
			registerProduct();
	    return true;
	}
	
	private void registerProduct() {
		final String email = completionPage.getEmail();
		// A null email means registration is postponed and only the registration time is saved,
		// not sent.
		if(email != null) {
            ProductRegistrar.doRegistration(LicenseUtil.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(), email);
		}
		else {
			//postponed
			ProductRegistrar.saveRegistrationTime(14);
		}
	}

    @Override
    public boolean performCancel() {
        // On the auto page, cancelling needs confirmation. Yes cancels the job and closes the
        // wizard; No keeps it open. Other pages use the base behaviour.
        if (getCurrentPage() == autoPage) {
            if (MessageDialog.openQuestion(null, ViperCore.getDefault().getResourceString("ActivationWizard_title_cancelactivation"), ViperCore.getDefault().getResourceString("ActivationWizard_message_cancelactivation"))) {
                autoPage.cancelActivation();
                return true;
            } else 
                return false;
            
        }
        return super.performCancel();
    }
    
    public MainActivationWizardPage getMainPage() {
    	return mainPage;
    }
}
