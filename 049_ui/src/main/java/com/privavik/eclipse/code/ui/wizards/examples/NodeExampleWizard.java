/*
 * Supplies the Node.js labels, icon, tutorial page and course id to
 * AbstractTechnologyExampleWizard. The base builds one page from getPage and, when its button is
 * pressed, starts the course found under node101 once the course data and the engine are ready.
 */
package com.privavik.eclipse.code.ui.wizards.examples;

import com.privavik.eclipse.code.webicons.IconColor;

import org.eclipse.jface.resource.ImageDescriptor;

public class NodeExampleWizard extends AbstractTechnologyExampleWizard {

	@Override
	protected String getTitle() {
		return "Node.js Example";
	}

	@Override
	protected String getDescription() {
		return "Learn more about Node.js with CodeMix Tutorials";
	}

	@Override
	protected String getExampleWindowTitle() {
		return "Node.js Example";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage("images/node_wiz.png");
	}

	@Override
	protected ExampleTutorialPage getPage() {
		// The two Field rows appear as name/value pairs above this description; the base builds
		// the page once, in addPages.
		return new ExampleTutorialPage("Node Example", this,
				"In this interactive tutorial, you will create a basic Node.js application that will create a web service using Express. " +
				"The server will expose an end-point that returns a list of people in a popular movie franchise. " +
				"You will learn how to use important command line tools that facilitate Node.js development.", 
				"Start Tutorial", "ionicons:play", IconColor.green,
				new ExampleTutorialPage.Field("Type", "Interactive Tutorial"),
				new ExampleTutorialPage.Field("Duration", "5 Mins"));
	}

	@Override
	protected String getCourseID() {
		return "node101";
	}

}
