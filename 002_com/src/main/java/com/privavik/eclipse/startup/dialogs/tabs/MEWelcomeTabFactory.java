/*
 * Supplies fixed content for a welcome tab to AbstractWelcomeTabFactory: three feature entries,
 * each pairing an image descriptor from the startup plug-in's images folder with a caption, plus
 * the title, subtitle and body text of the top section. All texts are constants, so nothing here
 * depends on runtime state.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MEWelcomeTabFactory extends AbstractWelcomeTabFactory {

	public MEWelcomeTabFactory(AbstractWelcomeDialog abstractWelcomeDialog) {
		super(abstractWelcomeDialog);
	}

	@Override
	protected FeatureDescription[] getFeatureDescriptions() {
	    
	    // All images load from the com.privavik.eclipse.startup plug-in's images folder.
	    ImageDescriptor javaEEImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/javaee.png");
        ImageDescriptor springImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/spring.png");
        ImageDescriptor modernWebImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/modernweb.png");
	    
	    // A new array is built on each call; the base class receives the entries in the order the
	    // three captions are listed here.
	    return new FeatureDescription[] {
	            new FeatureDescription(javaEEImg, "Java EE"),
	            new FeatureDescription(springImg, "Spring"),
	            new FeatureDescription(modernWebImg, "Modern Web") };
	}

	@Override
	protected String getTopSectionText() {
		return "Unify your development in a single Java IDE that includes the best tools for the full stack developer. With MyEclipse, it's simple to create"
		        + " a dynamic frontend along with a powerful backend - a combination that is critical to today's enterprise.";
	}

	@Override
	protected String getTopSectionSubtitle() {
		return "Welcome to MyEclipse";
	}

	@Override
	protected String getTopSectionTitle() {
		return "Hello!";
	}

}
