/*
 * Fills in the technology example wizard hooks for the Vue.js tutorial: titles, description,
 * banner image, tutorial page and course key. It follows the same per-hook pattern as the other
 * example wizards.
 */
package com.privavik.eclipse.code.ui.wizards.examples;

import com.privavik.eclipse.code.webicons.IconColor;

import org.eclipse.jface.resource.ImageDescriptor;

public class VueExampleWizard extends AbstractTechnologyExampleWizard {

	@Override
	protected String getTitle() {
		return "Vue.js Example";
	}

	@Override
	protected String getDescription() {
		return "Learn more about Vue.js with CodeMix Tutorials";
	}

	@Override
	protected String getExampleWindowTitle() {
		return "Vue.js Example";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/vue_wiz.png" );
	}

	@Override
	protected ExampleTutorialPage getPage() {
		// The page name passed here is "Vue Example", while the window title returned above is
		// "Vue.js Example". Each call returns a fresh page with a start button, a green play icon
		// and two labelled Field pairs.
		return new ExampleTutorialPage( "Vue Example", this,
				"In this interactive tutorial, you will create a basic Vue.js application. You will extend this application to consume information from a web service and render it in the UI. As part of the tutorial, you will learn how to work with the special .vue files that facilitate rapid development and accompanying command line tools that are required for full Vue.js development.",
				"Start Tutorial", "ionicons:play", IconColor.green,
				new ExampleTutorialPage.Field( "Type", "Interactive Tutorial" ),
				new ExampleTutorialPage.Field( "Duration", "5 Mins" ) );
	}

	@Override
	protected String getCourseID() {
		// The course key is handed back to the base class as is.
		return "vue101";
	}

}
