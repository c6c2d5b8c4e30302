/*
 * Builds the Start tab of the welcome dialog as a stack of wizard pages that all share one
 * StackLayout composite. StartTabMainPage sits on top, and each project wizard page is registered
 * in the WizardPageStackingController singleton under the main page's id. createTabArea
 * dereferences hostDialog, so a host dialog must be set before it runs. Page changes reported by
 * the dialog's side tab folder are forwarded to the controller's refreshPages.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.IPageChangedListener;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.AbstractWizardPageFactory;
import com.privavik.eclipse.startup.wizards.HTML5WebAppPage;
import com.privavik.eclipse.startup.wizards.ImportFromGitPage;
import com.privavik.eclipse.startup.wizards.ImportProjectPage;
import com.privavik.eclipse.startup.wizards.NewAngularAppPage;
import com.privavik.eclipse.startup.wizards.NewSpringBackendPage;
import com.privavik.eclipse.startup.wizards.NewSpringMavenAppPage;
import com.privavik.eclipse.startup.wizards.NodeWebServicePage;
import com.privavik.eclipse.startup.wizards.RestWebServiceAppPage;
import com.privavik.eclipse.startup.wizards.WizardPageStackingController;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StartTabFactory extends CodeFullyTabFactory implements IPageChangedListener {

	/**
	 * Made by the tabFactories extension; the dialog hands itself in through setHostDialog.
	 */
	public StartTabFactory() {
		super("Start");
	}

	public StartTabFactory(AbstractWelcomeDialog hostDialog) {
		super("Start", hostDialog);
	}

	@Override
	protected void createTabArea(Composite con, FormToolkit toolkit) {
		// Subscribing here routes model changes reported by the side tab folder to pageChanged,
		// and from there to the controller.
		hostDialog.getSideTabFolder().addPageListener(this);
		// StackLayout shows one child at a time, and every page below is created as a child of
		// this composite; switchPage at the end decides which one is on top.
		StackLayout layout = new StackLayout();
		Composite mainPageComposite = UIHelper.createGridComposite(con, toolkit, true, true, layout);
		createPages(mainPageComposite, toolkit);
	}
	
	private void createPages(Composite mainPageComposite, FormToolkit toolkit) {
		//this is stack top layer
		StartTabMainPage startTabMainPage = new StartTabMainPage(mainPageComposite, hostDialog);
		// The main page is registered without a parent id, and its own id becomes the parent id
		// handed to every other page built here.
		WizardPageStackingController.getInstance().registerPage(startTabMainPage);
		String startPageId = startTabMainPage.getWizardPageId();
		
		// next layer stacks
		checkRegister(new NewAngularAppPage(mainPageComposite, hostDialog, startPageId));
		checkRegister(new NewSpringMavenAppPage(mainPageComposite, hostDialog, startPageId, "Spring App",
				"Create a new Spring-based web application using Maven", new String[] {"Web", "Security"}));
		
		checkRegister(new RestWebServiceAppPage(mainPageComposite, toolkit, hostDialog, startPageId));
		checkRegister(new NewSpringBackendPage(mainPageComposite, toolkit, hostDialog, startPageId,
				 "Spring Backend", "Create a new Spring-based backend service using Maven", 
				 new String[] {"Jersey (JAX-RS)", "Security"} ));

		ImportFromGitPage importFromGitPage = new ImportFromGitPage(mainPageComposite, hostDialog, startPageId);
		// The two import pages use the two-argument registerPage, which takes the main page id as
		// an explicit key, while the wizard pages go through checkRegister.
		WizardPageStackingController.getInstance().registerPage(startTabMainPage.getWizardPageId(), importFromGitPage);
		
		checkRegister(new NodeWebServicePage(mainPageComposite, hostDialog, startPageId));
		
		checkRegister(new HTML5WebAppPage(mainPageComposite, hostDialog, startPageId));
		
		//the last one stack
		ImportProjectPage importPage = new ImportProjectPage(mainPageComposite, hostDialog, startTabMainPage.getWizardPageId());
		WizardPageStackingController.getInstance().registerPage(startTabMainPage.getWizardPageId(), importPage);
		
		// The main page's contents are built only after all pages are registered, because its hero
		// buttons ask the controller's isAvail for each page id and appear only for the ids it
		// reports.
		startTabMainPage.createContents();		
		// Puts the main page on top of the stack, so the tab opens on the list of wizards rather
		// than inside one of them.
		WizardPageStackingController.getInstance().switchPage(startTabMainPage.getWizardPageId());
	}
	
	/**
	 * Registers the page with the stacking controller.
	 * @param pageFactory the page to register
	 */
	protected void checkRegister(AbstractWizardPageFactory pageFactory) {
		// Delegates to the one-argument registerPage, so no explicit parent id is given here,
		// unlike the import pages.
		WizardPageStackingController.getInstance().registerPage(pageFactory);
	}
	
	@Override
	public String getImageId() {
		return "fontawesome:home";
	}

	@Override
	public void pageChanged(int index, String modelPropertyName) {
		// Only the model property name is used; the tab index is ignored, and the controller is
		// asked to refresh its pages for that property.
		WizardPageStackingController.getInstance().refreshPages(modelPropertyName);
	}

	/**
	 * Leaving or selecting a side tab needs no action on this tab.
	 */
	@Override
	public void pageLeaving(int index) {
		// do nothing
	}

	@Override
	public void pageSelected(int index) {
		// do nothing

	}

}
