/*
 * Supplies welcome-tab content to AbstractWelcomeTabFactory: three captioned feature images from
 * the startup plug-in, plus the title, subtitle and body of the top section. The subtitle and body
 * are built with String.format around getProductTitle, so they follow whatever product title the
 * base class reports, while the title stays a constant.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MarketInstallWelcomeTabFactory extends AbstractWelcomeTabFactory {

	public MarketInstallWelcomeTabFactory(AbstractWelcomeDialog abstractWelcomeDialog) {
		super(abstractWelcomeDialog);
	}

	@Override
	protected FeatureDescription[] getFeatureDescriptions() {
	    
	    ImageDescriptor devStyle = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/devstyle.png");
        ImageDescriptor typescriptAngularImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/angulartypescript.png");
        ImageDescriptor javascriptImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/javascript.png");
	    
	    // Entries are returned in a different order than the descriptors are loaded: the
	    // JavaScript image first and the image loaded first last.
	    return new FeatureDescription[] {
	            new FeatureDescription(javascriptImg, "JavaScript"),
	            new FeatureDescription(typescriptAngularImg, "TypeScript && Angular"),
	            new FeatureDescription(devStyle, "DevStyle")};
	}

	@Override
	protected String getTopSectionText() {
		// Both %s placeholders are filled with getProductTitle, called once for each; a title "X"
		// gives "...using the X plug-in..." and "Included with X is...".
		return String.format("You are about to begin using the %s plug-in to significantly enhance your web development"
				+ " capabilities inside Eclipse. From JavaScript to TypeScript, expect more from your IDE."
				+ " Included with %s is DevStyle providing an enhanced overall development experience.", getProductTitle(), getProductTitle());
	}
	
	@Override
	protected String getTopSectionSubtitle() {
		// With a title "X" this yields "Welcome to X!".
		return String.format("Welcome to %s!", getProductTitle());
	}

	@Override
	protected String getTopSectionTitle() {
		return "Hello!";
	}

}
