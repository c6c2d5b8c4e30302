/*
 * Builds the Start tab: one area with a StackLayout in which every wizard page is registered with
 * the WizardPageStackingController singleton. The main page is registered first. The project pages
 * follow, each given the main page's id, and the Git and import pages are registered under that
 * id. Only the main page's contents are built here, after all registrations, and it is then
 * switched into view. Page-change notifications from the side tab folder are passed on to the
 * controller's refreshPages.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.IPageChangedListener;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.dialogs.tabs.CodeFullyTabFactory;
import com.privavik.eclipse.startup.wizards.AbstractWizardPageFactory;
import com.privavik.eclipse.startup.wizards.ImportFromGitPage;
import com.privavik.eclipse.startup.wizards.ImportProjectPage;
import com.privavik.eclipse.startup.wizards.WizardPageStackingController;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StartTabFactory extends CodeFullyTabFactory implements IPageChangedListener {
	
	public StartTabFactory(AbstractWelcomeDialog abstractWelcomeDialog) {
		super("Start", abstractWelcomeDialog);
	}

	public StartTabFactory() {
		super("Start");
	}

	protected void createTabArea(Composite con, FormToolkit toolkit) {
		
		// Registering as a page listener is what makes pageChanged receive the side tab folder's
		// change events.
		hostDialog.getSideTabFolder().addPageListener(this);
		
		StackLayout layout = new StackLayout();
		// A StackLayout shows one child at a time; switchPage below chooses which one.
		Composite mainPageComposite = UIHelper.createGridComposite(con, toolkit,  true, true, layout);
		createPages(mainPageComposite, toolkit);
	}

	private void createPages(Composite mainPageComposite, FormToolkit toolkit) {
		// main page is registered first
		StartTabMainPage startTabMainPage = new StartTabMainPage(mainPageComposite, hostDialog);
		WizardPageStackingController.getInstance().registerPage(startTabMainPage);
		
		String startPageId = startTabMainPage.getWizardPageId();

		checkRegister(new NewAngularAppPage(mainPageComposite, hostDialog, startPageId));
		checkRegister(new NewSpringMavenAppPage(mainPageComposite, hostDialog, startPageId, "Spring App", "Create a new Spring-based web application using Maven",  //$NON-NLS-1$ //$NON-NLS-2$
				new String[] {
						"Web", //$NON-NLS-1$
						"Security" //$NON-NLS-1$
				}));
		checkRegister(new RestWebServiceAppPage(mainPageComposite, toolkit, hostDialog, startPageId));
		checkRegister(new NewSpringBackendPage(mainPageComposite, toolkit, hostDialog, startPageId, "Spring Backend", "Create a new Spring-based backend service using Maven",  //$NON-NLS-1$ //$NON-NLS-2$
				new String[] {
						"Jersey (JAX-RS)", //$NON-NLS-1$
						"Security" //$NON-NLS-1$
				}));
		ImportFromGitPage page = new ImportFromGitPage(mainPageComposite, hostDialog, startPageId);
		// The Git and import pages use the two-argument registration keyed by the main page id,
		// not checkRegister.
		WizardPageStackingController.getInstance().registerPage(startTabMainPage.getWizardPageId(), page);
		checkRegister(new NodeWebServicePage(mainPageComposite, hostDialog, startPageId));
		checkRegister(new HTML5WebAppPage(mainPageComposite, hostDialog, startPageId));
		
		ImportProjectPage importPage = new ImportProjectPage(mainPageComposite, hostDialog, startTabMainPage.getWizardPageId());
		WizardPageStackingController.getInstance().registerPage(startTabMainPage.getWizardPageId(), importPage);
		
		// Runs only after every page is registered, and builds the main page alone.
		startTabMainPage.createContents();
		WizardPageStackingController.getInstance().switchPage(startTabMainPage.getWizardPageId());
	}

	/**
	 * Protected so a subclass can change how each project page is registered.
	 */
	protected void checkRegister(AbstractWizardPageFactory pageFactory) {
    	WizardPageStackingController.getInstance().registerPage(pageFactory);
	}

	public String getImageId() {
		return "fontawesome:home";
	}

	@Override
	public void pageChanged(int folderIndex, String modelPropertyName) {
		WizardPageStackingController.getInstance().refreshPages(modelPropertyName);
	}

	@Override
	public void pageSelected(int folderIndex) {
	}

	@Override
	public void pageLeaving(int folderIndex) {
	}
}
