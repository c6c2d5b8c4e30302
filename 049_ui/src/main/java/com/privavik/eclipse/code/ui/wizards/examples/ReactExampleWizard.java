package com.privavik.eclipse.code.ui.wizards.examples;

import com.privavik.eclipse.code.webicons.IconColor;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Configures AbstractTechnologyExampleWizard for the React tutorial with labels, icon, a single
 * page and a course id. The base resolves react101 against the course metadata and shows the
 * tutorial in its view.
 */
public class ReactExampleWizard extends AbstractTechnologyExampleWizard {

	@Override
	protected String getTitle() {
		return "React Example";
	}

	@Override
	protected String getDescription() {
		return "Learn more about React with CodeMix Tutorials";
	}

	@Override
	protected String getExampleWindowTitle() {
		return "React Example";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage("images/rect_wiz.png");
	}

	@Override
	protected ExampleTutorialPage getPage() {
		// getTitle feeds the page title "React Example Tutorial" and getDescription becomes the
		// page description. This string is the body text that wraps under the fields.
		return new ExampleTutorialPage("React Example", this,
				"In this interactive tutorial, you will create a basic React application. " +
				"You will extend the application to consume information from a web service and render it in the UI. " +
				"As part of the tutorial, you will learn basic principles needed for effective React development.",
				"Start Tutorial", "ionicons:play", IconColor.green,
				new ExampleTutorialPage.Field("Type", "Interactive Tutorial"),
				new ExampleTutorialPage.Field("Duration", "5 Mins"));
	}

	@Override
	protected String getCourseID() {
		return "react101";
	}

}
