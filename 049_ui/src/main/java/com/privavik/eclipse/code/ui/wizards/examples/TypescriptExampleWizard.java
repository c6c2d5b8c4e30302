/*
 * Supplies the fixed strings, banner image, tutorial page and course key that the technology
 * example wizard base class asks for, here for the TypeScript tutorial. Each piece comes from one
 * override of a base-class hook.
 */
package com.privavik.eclipse.code.ui.wizards.examples;

import com.privavik.eclipse.code.webicons.IconColor;

import org.eclipse.jface.resource.ImageDescriptor;

public class TypescriptExampleWizard extends AbstractTechnologyExampleWizard {

	@Override
	protected String getTitle() {
		return "Typescript Example";
	}

	@Override
	protected String getDescription() {
		return "Learn more about Typescript with CodeMix Tutorials";
	}

	@Override
	protected String getExampleWindowTitle() {
		return "Typescript Example";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/typescript_wiz.png" );
	}

	@Override
	protected ExampleTutorialPage getPage() {
		// A new page object is built on each call. It carries the button label, icon id and green
		// color, plus two labelled Field pairs for type and duration.
		return new ExampleTutorialPage( "Typescript Example", this,
				"In this interactive tutorial, you will learn the basics of working with TypeScript in Eclipse. You will explore key configuration files and structures that help control how TypeScript is developed. You will explore how to define project dependencies as well as ways to enforce good practices during development.",
				"Start Tutorial", "ionicons:play", IconColor.green,
				new ExampleTutorialPage.Field( "Type", "Interactive Tutorial" ),
				new ExampleTutorialPage.Field( "Duration", "5 Mins" ) );
	}

	@Override
	protected String getCourseID() {
		// The course key is returned unchanged to the base class.
		return "typescript101";
	}

}
