/*
 * Fills in the Angular-specific pieces that AbstractTechnologyExampleWizard asks for: labels,
 * icon, the single tutorial page and the course id. Pressing the page's button calls invoke in the
 * base class, which looks up the course by the id returned here and opens it in the tutorial view.
 */
package com.privavik.eclipse.code.ui.wizards.examples;

import com.privavik.eclipse.code.webicons.IconColor;

import org.eclipse.jface.resource.ImageDescriptor;

public class AngularExampleWizard extends AbstractTechnologyExampleWizard {

	@Override
	protected String getTitle() {
		return "Angular Example";
	}

	@Override
	protected String getDescription() {
		return "Learn more about Angular with CodeMix Tutorials";
	}

	@Override
	protected String getExampleWindowTitle() {
		return "Angular Example";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage("images/angular_wiz.png");
	}

	@Override
	protected ExampleTutorialPage getPage() {
		// The base class titles this page by formatting getTitle, which gives "Angular Example
		// Tutorial".
		return new ExampleTutorialPage("Angular Example", this,
				"In this interactive tutorial, you will create an Angular application. " +
				"You will extend the application to consume data from a web service and render that information in the user interface. " +
				"Along the way, you will use important command-line tools that facilitate Angular development.",
				"Start Tutorial", "ionicons:play", IconColor.green,
				new ExampleTutorialPage.Field("Type", "Interactive Tutorial"),
				new ExampleTutorialPage.Field("Duration", "5 Mins"));
	}

	@Override
	protected String getCourseID() {
		return "angular101";
	}

}
